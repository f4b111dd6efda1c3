/*
 * Single-method callback that is handed one ImageInfo per call.
 */
package com.talsalia.vmark.watermark;

import com.talsalia.vmark.imaging.ImageInfo;

public interface ImageCallback
{
	void accept(ImageInfo imageInfo);
}

package com.talsalia.vmark.controls;

import java.awt.image.BufferedImage;

/**
 * Task result callback interface
 * @param <T> Item type
 */
public interface ResultCallback<T> {
    /**
     * Called when operation completes
     *
     * @param item Associated item (e.g., watermark template)
     * @param image Rendered image (may be null)
     * @param error Error information (may be null if successful)
     */
    void onResult(T item, BufferedImage image, Exception error);
}

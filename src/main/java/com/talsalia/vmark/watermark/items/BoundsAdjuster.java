/*
 * Contract for code that changes a rectangle's position or size in place.
 */
package com.talsalia.vmark.watermark.items;

import java.awt.geom.Rectangle2D;

public interface BoundsAdjuster {
	void adjust(Rectangle2D.Double rect);
}

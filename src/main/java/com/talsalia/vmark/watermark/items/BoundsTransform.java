/*
 * Holds a uniform scale and an x/y offset, starting at scale 1 and offsets 0, and applies them in
 * place to a rectangle.
 */
package com.talsalia.vmark.watermark.items;

import java.awt.geom.Rectangle2D;

public class BoundsTransform {
    public double scale;
    public double offsetX;
    public double offsetY;

    final WatermarkItem item;

    public BoundsTransform(final WatermarkItem item) {
        this.item = item;
        scale = 1;
    }

    public void apply(final Rectangle2D.Double bounds) {
        // Scaling comes before offsetting: x 10, scale 2 and offset 5 give 25.
        bounds.x = bounds.x * scale + offsetX;
        bounds.y = bounds.y * scale + offsetY;
        bounds.width *= scale;
        bounds.height *= scale;
    }
}

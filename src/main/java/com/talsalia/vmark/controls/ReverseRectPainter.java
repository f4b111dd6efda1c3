package com.talsalia.vmark.controls;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;

/**
 * The reverse of RectPainter: the old state shrinks from the whole area into the given rectangle,
 * uncovering the new state.
 */
public class ReverseRectPainter extends RectPainter {
    public ReverseRectPainter(final Rectangle rect) {
        super(rect);
    }

    @Override
    public void paint(final Graphics2D g, final Rectangle bounds, final BufferedImage from, final BufferedImage to, final float progress) {
        final Rectangle r = interpolate(bounds, rect, progress);
        drawImage(g, to, bounds);
        final Shape clip = g.getClip();
        g.clip(r);
        drawImage(g, from, bounds);
        g.setClip(clip);
    }
}

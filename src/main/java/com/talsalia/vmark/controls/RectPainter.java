package com.talsalia.vmark.controls;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;

/**
 * Transition of a CardAnimator: the new state is revealed inside a rectangle that grows from the
 * given rectangle to the whole area, over the old state.
 */
public class RectPainter {
    protected final Rectangle rect;
    private static int[] pixels;

    public RectPainter(final Rectangle rect) {
        this.rect = rect;
    }

    /** A transition growing from the top left corner; subclasses paint their own. */
    protected RectPainter() {
        this(new Rectangle());
    }

    /**
     * Paints one frame.
     *
     * @param bounds   the area of the card
     * @param from     the card before the change (may be null)
     * @param to       the card after the change (may be null)
     * @param progress 0 at the start, 1 at the end
     */
    public void paint(final Graphics2D g, final Rectangle bounds, final BufferedImage from, final BufferedImage to, final float progress) {
        final Rectangle r = interpolate(rect, bounds, progress);
        drawImage(g, from, bounds);
        final Shape clip = g.getClip();
        g.clip(r);
        drawImage(g, to, bounds);
        g.setClip(clip);
    }

    /** The rectangle at the given fraction of the way from start to end. */
    protected static Rectangle interpolate(final Rectangle start, final Rectangle end, final float fraction) {
        return new Rectangle(
                Math.round(start.x + (end.x - start.x) * fraction),
                Math.round(start.y + (end.y - start.y) * fraction),
                Math.round(start.width + (end.width - start.width) * fraction),
                Math.round(start.height + (end.height - start.height) * fraction));
    }

    /** Draws a snapshot over the area (snapshots are made at the display's resolution). */
    protected static void drawImage(final Graphics2D g, final BufferedImage image, final Rectangle bounds) {
        if (image == null)
            return;
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, null);
    }

    public static int[] acquirePixels() {
        return pixels;
    }

    public static void releasePixels(final int[] value) {
        pixels = value;
    }
}

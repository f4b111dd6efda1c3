package com.talsalia.vmark.controls;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import com.talsalia.vmark.UiScale;

/**
 * Snapshots of components, made at the resolution of the display.
 */
public final class ComponentImages {
    private ComponentImages() {
    }

    /**
     * Paints the component with its children into a new image; null when it has no area.
     */
    public static BufferedImage capture(final JComponent component) {
        final int width = component.getWidth();
        final int height = component.getHeight();
        if (width <= 0 || height <= 0)
            return null;
        final BufferedImage image = new BufferedImage(Math.round(width * UiScale.factor), Math.round(height * UiScale.factor), BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        try {
            g.scale(UiScale.factor, UiScale.factor);
            g.setClip(0, 0, width, height);
            component.paint(g);
        }
        finally {
            g.dispose();
        }
        return image;
    }
}

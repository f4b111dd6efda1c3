/*
 * Paints a filled triangle in the colour already set on the graphics. It points left or right
 * according to the left flag and is sized through UiScale.
 */
package com.talsalia.vmark;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.Icon;

/**
 * Small triangle pointing left or right, painted in the graphics' current colour (a button's "&lt; " and " &gt;" texts).
 */
class ArrowIcon implements Icon {
    private final boolean left;

    ArrowIcon(boolean left) {
        this.left = left;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Draws on a copy so the antialiasing hint does not leak into the caller's graphics; the
        // copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getIconWidth();
        int h = getIconHeight();
        Path2D.Float triangle = new Path2D.Float();
        if (left) {
            // For the left-pointing case, the base is the right edge and the tip is the middle of
            // the left edge. At 5 by 9, the points are (x+5,y), (x,y+4.5) and (x+5,y+9).
            triangle.moveTo(x + w, y);
            triangle.lineTo(x, y + h / 2f);
            triangle.lineTo(x + w, y + h);
        } else {
            triangle.moveTo(x, y);
            triangle.lineTo(x + w, y + h / 2f);
            triangle.lineTo(x, y + h);
        }
        triangle.closePath();
        g2d.fill(triangle);
        g2d.dispose();
    }

    @Override
    public int getIconWidth() {
        // Width 5 and height 9 are passed through UiScale.scale, so the tip falls halfway down the
        // height.
        return UiScale.scale(5);
    }

    @Override
    public int getIconHeight() {
        return UiScale.scale(9);
    }
}

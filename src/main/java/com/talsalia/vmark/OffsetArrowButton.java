/*
 * Arrow button whose triangle is drawn one pixel right and one pixel down with antialiasing, while
 * BasicArrowButton does the actual drawing.
 */
package com.talsalia.vmark;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.plaf.basic.BasicArrowButton;

class OffsetArrowButton extends BasicArrowButton {

    final ArrowHost owner;

    OffsetArrowButton(ArrowHost owner, int direction, Color background, Color shadow, Color darkShadow, Color highlight) {
        super(direction, background, shadow, darkShadow, highlight);
        this.owner = owner;
    }

    @Override
    public void paintTriangle(Graphics g, int x, int y, int size, int direction, boolean isEnabled) {
        Graphics2D g2d = (Graphics2D) g;
        // g2d is the same object as g, so the shift and the rendering hint reach
        // super.paintTriangle through g.
        g2d.translate(1, 1);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        super.paintTriangle(g, x, y, size, direction, isEnabled);
    }
}

/*
 * Replaces both arrow buttons with ZeroSizeButtons and paints no track, so only the thumb is
 * drawn. The bar is made non-opaque so what lies behind shows through. The thumb colours come from
 * the fields filled by the Basic defaults.
 */
package com.talsalia.vmark;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Scroll bar without arrow buttons or track: a thin translucent rounded thumb, darker under the mouse
 * and while dragged ("ScrollBar.thumb", "ScrollBar.thumbHighlight").
 */
public class CustomScrollBarUI extends BasicScrollBarUI {

    public static ComponentUI createUI(JComponent c) {
        return new CustomScrollBarUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Set after super.installDefaults, so it is not overwritten by the defaults installed
        // there.
        scrollbar.setOpaque(false);
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        return new ZeroSizeButton(this);
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return new ZeroSizeButton(this);
    }

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // An empty thumb or a disabled bar draws nothing at all.
        if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(isDragging || isThumbRollover() ? thumbHighlightColor : thumbColor);
        // There is a 2-unit inset on each side. At scale 1, a 12×80 thumb fills 8×76 with an arc
        // of 8, so its short ends become full semicircles.
        int inset = UiScale.scale(2);
        int w = thumbBounds.width - 2 * inset;
        int h = thumbBounds.height - 2 * inset;
        int arc = Math.min(w, h);
        g2d.fillRoundRect(thumbBounds.x + inset, thumbBounds.y + inset, w, h, arc, arc);
        g2d.dispose();
    }
}

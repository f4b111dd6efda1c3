/*
 * Check box for automatic scaling, whose selected state is the auto-scale value. When highlighted,
 * a translucent rounded band is painted behind it before the normal painting.
 */
package com.talsalia.vmark.controls;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.Messages;

/**
 * The auto-scale check box; highlighted when the pictures differ much in size (the scan result).
 */
public class AutoScaleCheckBox extends JCheckBox
{
    /**
     * The alpha of 110 out of 255 lets the parent's background show through the band.
     */
    private static final Color highlightColor = new Color(255, 200, 0, 110);

    private boolean highlighted;

    public AutoScaleCheckBox() {
        super(Messages.get(MessageKey.ENABLED));
        // Without its own background fill, the highlight painted first stays visible.
        setOpaque(false);
    }

    public boolean getAutoScale() {
        return isSelected();
    }

    public void setAutoScale(boolean autoScale) {
        setSelected(autoScale);
    }

    /** Listeners hear the user's clicks. */
    public void addValueListener(ActionListener listener) {
        addActionListener(listener);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        if (highlighted) {
            // The work is done on a copy of the graphics, so the antialiasing hint and colour do
            // not leak into the normal painting.
            Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(highlightColor);
            // An arc equal to the height makes both ends fully round, giving a pill shape.
            int arc = getHeight();
            // The preferred width makes the band hug the box and its text even when the layout
            // stretches the component.
            g.fillRoundRect(0, 0, getPreferredSize().width, getHeight(), arc, arc);
            g.dispose();
        }
        super.paintComponent(graphics);
    }
}

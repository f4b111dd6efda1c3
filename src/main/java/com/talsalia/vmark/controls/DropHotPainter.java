/*
 * Fades a rounded ring around its owner in and out as the hot state changes. setHot starts a 200
 * ms Animator whose fade listener begins at the current level. paint draws the ring with an alpha
 * taken from hotValue. The package-level static accessors expose the level, target, owner and
 * animator to package code.
 */
package com.talsalia.vmark.controls;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.jdesktop.core.animation.timing.Animator;

import com.talsalia.vmark.UiScale;

/**
 * The glow round a drop panel while files are dragged over it; it fades in and out.
 */
public class DropHotPainter {
    private final JComponent owner;
    private float hotValue;
    private float targetValue;
    private Animator animator;

    public DropHotPainter(final JComponent owner) {
        this.owner = owner;
    }

    public void setHot(final boolean hot) {
        final float target = hot ? 1.0f : 0.0f;
        // Repeated calls with the same state do not restart the fade; targetValue starts at 0, so
        // a first setHot(false) does nothing.
        if (target == targetValue)
            return;
        targetValue = target;
        // A running fade is cancelled so that only one animator drives hotValue, and the new one
        // starts from the current level, so reversing mid-fade carries on from where the ring is.
        if (animator != null && animator.isRunning())
            animator.cancel();
        animator = new Animator.Builder()
                .setDuration(200, TimeUnit.MILLISECONDS)
                .addTarget(new DropHotFadeListener(this, hotValue))
                .build();
        animator.start();
    }

    public void paint(final Graphics2D g) {
        if (hotValue <= 0)
            return;
        final Color color = UIManager.getColor("ThumbList.ringColor");
        final int width = UiScale.scale(4);
        // Painting on a copy keeps the antialiasing and the stroke out of the caller's graphics.
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Alpha follows the level: 0.5 gives round(127.5) = 128.
            g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(hotValue * 255)));
            g2.setStroke(new BasicStroke(width));
            final int arc = UiScale.scale(20);
            // Inset by half the stroke so it stays inside the owner: a width of 4 draws from 2,2
            // with a size of w-4 by h-4, covering 0 to w.
            g2.drawRoundRect(width / 2, width / 2, owner.getWidth() - width, owner.getHeight() - width, arc, arc);
        }
        finally {
            g2.dispose();
        }
    }

    static void setHotValue(final DropHotPainter painter, final float value) {
        painter.hotValue = value;
    }

    static float getHotValue(final DropHotPainter painter) {
        return painter.hotValue;
    }

    static float getTargetValue(final DropHotPainter painter) {
        return painter.targetValue;
    }

    static JComponent getOwner(final DropHotPainter painter) {
        return painter.owner;
    }

    static void setAnimator(final DropHotPainter painter, final Animator animator) {
        painter.animator = animator;
    }
}

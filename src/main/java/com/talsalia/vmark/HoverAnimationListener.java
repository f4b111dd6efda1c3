/*
 * Slides a preview panel's sliding part up into full view when the mouse enters, and back down so
 * two thirds stay showing when it leaves. Both moves start from the panel's current position, so a
 * move cut short by the other mouse event carries on from where it stopped. The slide adapters
 * clear the animator field through setAnimator when they finish.
 */
package com.talsalia.vmark;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator.Direction;
import org.jdesktop.core.animation.timing.Animator;
import app.window.TrapezoidWindow;

class HoverAnimationListener extends MouseAdapter {

    final PreviewPanel panel;

    /**
     * The running slide, or null when none is running; the adapters' end callbacks reset it
     * through setAnimator.
     */
    private Animator animator;

    final Container container;

    HoverAnimationListener(PreviewPanel panel, Container container) {
        this.panel = panel;
        this.container = container;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        super.mouseEntered(e);
        if (animator != null) {
            animator.stop();
        }

        Point sp = PreviewPanel.getSlidingPanel(panel).getLocation();  // original position
        // The target y puts the panel's bottom on the container's bottom: a container of 400 and a
        // panel of 90 give 310.
        Point ep = new Point(sp.x, container.getHeight() - PreviewPanel.getSlidingPanel(panel).getHeight());

        animator = new Animator.Builder()
                .setDuration(100L, TimeUnit.MILLISECONDS)  // duration
                .setStartDirection(Direction.FORWARD)
                .setRepeatCount(1L)  // repeatCount
                .setInterpolator(new TrapezoidWindow(0.3, 0.7))
                .addTarget(new SlideInAnimationAdapter(this, sp, ep))
                .build();
        animator.start();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        super.mouseExited(e);
        if (animator != null) {
            // the enter animation has not finished: run the exit animation at once
            animator.stop();  // stop the current animation
        }

        Point sp = PreviewPanel.getSlidingPanel(panel).getLocation();
        // Same example: 400 - 90 * 2 / 3 = 340, so 60 of the 90 pixels stay visible.
        Point ep = new Point(sp.x, container.getHeight() - PreviewPanel.getSlidingPanel(panel).getHeight() * 2 / 3);

        animator = new Animator.Builder()
                .setDuration(300L, TimeUnit.MILLISECONDS)
                .setStartDirection(Direction.FORWARD)
                .setRepeatCount(1L)
                .setInterpolator(new TrapezoidWindow(0.7, 0.3))
                .addTarget(new SlideOutAnimationAdapter(this, sp, ep))
                .build();
        animator.start();
    }

    static Animator setAnimator(HoverAnimationListener hoverListener, Animator animator) {
        hoverListener.animator = animator;
        return animator;
    }

}

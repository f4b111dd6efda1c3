/*
 * Animation target that drives a CardAnimator transition: on each frame it sets the viewer's
 * progress to the animation fraction and repaints. At the end it fixes progress at 1, clears the
 * from and to images and the painter, and shows the viewer's overlay again when there is one.
 */
package com.talsalia.vmark.controls;

import javax.swing.JComponent;

import com.talsalia.vmark.Notifier;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jetbrains.annotations.NotNull;

@kotlin.Metadata(
    mv = {1, 1, 9},
    bv = {1, 0, 2},
    k = 1,
    d1 = {""},
    d2 = {"com/talsalia/vmark/controls/ar", "Lj/q;", "(Lcom/talsalia/vmark/controls/effects/TransitionViewer;)V", "end", "", "source", "Lj/f;", "timingEvent", "fraction", "", "core"}
)
public final class TransitionFadeListener extends TimingTargetAdapter {
    final CardAnimator viewer;

    @Override
    public void timingEvent(@NotNull Animator animator, double fraction) {
        CardAnimator.setProgress(viewer, (float) fraction);
        viewer.repaint();
    }

    @Override
    public void end(@NotNull Animator animation) {
        // Setting exactly 1 makes the final state complete even when the last timing event stopped
        // short of 1.
        CardAnimator.setProgress(viewer, 1.0F);
        CardAnimator.setFromImage(viewer, null);
        int[] pixels = RectPainter.acquirePixels();
        CardAnimator.setToImage(viewer, null);
        CardAnimator.setPainter(viewer, null);
        // The overlay may be null, and then nothing is shown.
        JComponent overlay = CardAnimator.getOverlay(viewer);
        if (overlay != null) {
            overlay.setVisible(true);
        }

        if (Notifier.getTable() == null) {
            RectPainter.releasePixels(new int[1]);
        }
    }

    TransitionFadeListener(CardAnimator viewer) {
        this.viewer = viewer;
    }
}

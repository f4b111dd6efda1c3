package com.talsalia.vmark.controls;

import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import com.talsalia.vmark.Notifier;

import timing.AnimationAdapter;
import timing.Animator;
import unnamed.NotNull;

@kotlin.Metadata(
    mv = {1, 1, 9},
    bv = {1, 0, 2},
    k = 1,
    d1 = {""},
    d2 = {"com/talsalia/vmark/controls/ar", "Lj/q;", "(Lcom/talsalia/vmark/controls/effects/TransitionViewer;)V", "end", "", "source", "Lj/f;", "timingEvent", "fraction", "", "core"}
)
public final class TransitionFadeListener extends AnimationAdapter {
    final TransitionViewer viewer;

    @Override
    public void timingEvent(@NotNull Animator animator, double timingEvent) {
        TransitionViewer.setProgress(viewer, (float) timingEvent);
        viewer.repaint();
    }

    @Override
    public void end(@NotNull Animator animation) {
        TransitionViewer.setProgress(viewer, 1.0F);
        TransitionViewer.setFromImage(viewer, (BufferedImage)null);
        int[] pixels = RectPainter.acquirePixels();
        TransitionViewer.setToImage(viewer, (BufferedImage)null);
        TransitionViewer.setPainter(viewer, (RectPainter)null);
        JComponent overlay = TransitionViewer.getOverlay(viewer);
        if (overlay != null) {
            overlay.setVisible(true);
        }

        if (Notifier.getTag() == null) {
            RectPainter.releasePixels(new int[1]);
        }
    }

    TransitionFadeListener(TransitionViewer viewer) {
        this.viewer = viewer;
    }
}

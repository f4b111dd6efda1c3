/*
 * Animation target that moves a DropHotPainter's hot value from a start value toward the painter's
 * target and keeps it within 0 to 1. It repaints the painter's owner on each frame, and on end it
 * clears the painter's animator reference.
 */
package com.talsalia.vmark.controls;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jetbrains.annotations.NotNull;

@kotlin.Metadata(
    mv = {1, 1, 9},
    bv = {1, 0, 2},
    k = 1,
    d1 = {""},
    d2 = {"com/talsalia/vmark/controls/aq", "Lj/q;", "(Lcom/talsalia/vmark/controls/DropHotPainter;F)V", "end", "", "source", "Lj/f;", "timingEvent", "fraction", "", "core"}
)
public final class DropHotFadeListener extends TimingTargetAdapter {
    final DropHotPainter hotPainter;
    final float startValue;

    @Override
    public void timingEvent(@NotNull Animator animation, double fraction) {
        DropHotPainter.setHotValue(hotPainter, startValue + (float)fraction * (DropHotPainter.getTargetValue(hotPainter) - startValue));
        // The clamps cover a start or target outside 0 to 1: with start 1.2, target 0.8 and
        // fraction 0, the value 1.2 is stored as 1.
        if (DropHotPainter.getHotValue(hotPainter) < 0) {
            DropHotPainter.setHotValue(hotPainter, 0.0F);
        }

        if (DropHotPainter.getHotValue(hotPainter) > 1) {
            DropHotPainter.setHotValue(hotPainter, 1.0F);
        }

        // Without this repaint the owner would keep showing the previous value until something
        // else repainted it.
        DropHotPainter.getOwner(hotPainter).repaint();
    }

    @Override
    public void end(@NotNull Animator source) {
        DropHotPainter.setAnimator(hotPainter, null);
    }

    DropHotFadeListener(DropHotPainter hotPainter, float startValue) {
        this.hotPainter = hotPainter;
        this.startValue = startValue;
    }
}

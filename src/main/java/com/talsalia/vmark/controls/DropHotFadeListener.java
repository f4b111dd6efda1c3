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
        com.talsalia.vmark.controls.DropHotPainter painter = hotPainter;
        com.talsalia.vmark.controls.DropHotPainter.setHotValue(painter, startValue + (float)fraction * (com.talsalia.vmark.controls.DropHotPainter.getTargetValue(hotPainter) - startValue));
        if (com.talsalia.vmark.controls.DropHotPainter.getHotValue(hotPainter) < 0) {
            com.talsalia.vmark.controls.DropHotPainter.setHotValue(hotPainter, 0.0F);
        }

        if (com.talsalia.vmark.controls.DropHotPainter.getHotValue(hotPainter) > 1) {
            com.talsalia.vmark.controls.DropHotPainter.setHotValue(hotPainter, 1.0F);
        }

        com.talsalia.vmark.controls.DropHotPainter.getOwner(hotPainter).repaint();
    }

    @Override
    public void end(@NotNull Animator source) {
        com.talsalia.vmark.controls.DropHotPainter.setAnimator(hotPainter, null);
    }

    DropHotFadeListener(DropHotPainter hotPainter, float startValue) {
        this.hotPainter = hotPainter;
        this.startValue = startValue;
    }
}

/*
 * Animation target that fades a SimilarItemsButton's opacity from a fixed start value toward the
 * button's target opacity. The target is read again on every frame, so a target changed mid-fade
 * is followed. When the animator ends, the button's animator reference is cleared.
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
    d2 = {"com/talsalia/vmark/controls/ap", "Lj/q;", "(Lcom/talsalia/vmark/controls/ApplyToAllButton;F)V", "end", "", "source", "Lj/f;", "timingEvent", "fraction", "", "core"}
)
public final class ButtonFadeListener extends TimingTargetAdapter {
    final SimilarItemsButton button;
    final float startValue;

    @Override
    public void timingEvent(@NotNull Animator animation, double fraction) {
        // Linear interpolation: with start 0.2, target 1.0 and fraction 0.5, opacity becomes 0.2 +
        // 0.5 * 0.8 = 0.6.
        SimilarItemsButton.setOpacity(button, startValue + (float)fraction * (SimilarItemsButton.getTargetOpacity(button) - startValue));
    }

    @Override
    public void end(@NotNull Animator source) {
        SimilarItemsButton.setOpacityAnimator(button, null);
    }

    ButtonFadeListener(SimilarItemsButton button, float startValue) {
        this.button = button;
        this.startValue = startValue;
    }
}

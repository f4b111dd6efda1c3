package com.talsalia.vmark.controls;

import timing.AnimationAdapter;
import timing.Animator;
import unnamed.NotNull;

@kotlin.Metadata(
    mv = {1, 1, 9},
    bv = {1, 0, 2},
    k = 1,
    d1 = {""},
    d2 = {"com/talsalia/vmark/controls/ap", "Lj/q;", "(Lcom/talsalia/vmark/controls/ApplyToAllButton;F)V", "end", "", "source", "Lj/f;", "timingEvent", "fraction", "", "core"}
)
public final class ButtonFadeListener extends AnimationAdapter {
    final ApplyToAllButton button;
    final float startValue;

    @Override
    public void timingEvent(@NotNull Animator animation, double timingEvent) {
        com.talsalia.vmark.controls.ApplyToAllButton owner = button;
        com.talsalia.vmark.controls.ApplyToAllButton.setOpacity(owner, startValue + (float)timingEvent * (com.talsalia.vmark.controls.ApplyToAllButton.getOpacity(button) - startValue));
    }

    @Override
    public void end(@NotNull Animator source) {
        com.talsalia.vmark.controls.ApplyToAllButton.setOpacityAnimator(button, (Animator)null);
    }

    ButtonFadeListener(ApplyToAllButton button, float startValue) {
        this.button = button;
        this.startValue = startValue;
    }
}

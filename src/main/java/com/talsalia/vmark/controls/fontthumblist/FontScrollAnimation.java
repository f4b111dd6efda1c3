/*
 * Animation target that moves the owner cell's selector alpha linearly from startValue to endValue
 * as the animator's fraction runs from 0 to 1.
 */
package com.talsalia.vmark.controls.fontthumblist;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

public final class FontScrollAnimation extends TimingTargetAdapter {

    final int startValue;
    final int endValue;
    final FontThumbCell owner;

    @Override
    public void timingEvent(Animator source, double fraction) {
        // The step is rounded, so going from 0 to 255 gives 128 at fraction 0.5.
        owner.getSelector().setAlpha(startValue + (int) Math.round((endValue - startValue) * fraction));
    }

    FontScrollAnimation(FontThumbCell owner, int startValue, int endValue) {
        this.owner = owner;
        this.startValue = startValue;
        this.endValue = endValue;
    }
}

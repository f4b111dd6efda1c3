package com.talsalia.vmark.controls;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

/**
 * Moves a cell's hover/press progress from its start value to the model's target progress.
 */
final class ProgressFadeListener extends TimingTargetAdapter {
    final ImageModel<?> model;
    final float start;

    ProgressFadeListener(final ImageModel<?> model, final float start) {
        this.model = model;
        this.start = start;
    }

    @Override
    public void timingEvent(final Animator animator, final double fraction) {
        model.setProgress(start + (float) fraction * (ImageModel.getTargetProgress(model) - start));
    }
}

package com.talsalia.vmark.controls;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

/**
 * Grows a newly loaded cell image: the model's fade value follows the animation and each step
 * repaints the cell.
 */
final class RepaintAction extends TimingTargetAdapter {
    final CirclePainter painter;
    final ImageModel<?> model;

    RepaintAction(final CirclePainter painter, final ImageModel<?> model) {
        this.painter = painter;
        this.model = model;
    }

    @Override
    public void timingEvent(final Animator animator, final double fraction) {
        model.fadeAlpha = (float) fraction;
        model.firePropertyChange(ImageModel.propertyNames[1]);
    }

    @Override
    public void end(final Animator animator) {
        model.fadeAlpha = 1.0f;
        model.pendingAnimation = null;
        model.firePropertyChange(ImageModel.propertyNames[1]);
    }
}

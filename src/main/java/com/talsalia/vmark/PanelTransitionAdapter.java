package com.talsalia.vmark;

import animation.AnimationAdapter;
import animation.AnimationDirection;
import animation.Animator;

class PanelTransitionAdapter extends AnimationAdapter {

    final AnimatedOverlayPanel owner;

    final Runnable onEnd;

    final AnimationDirection direction;

    PanelTransitionAdapter(AnimatedOverlayPanel owner, AnimationDirection direction, Runnable onEnd) {
        this.owner = owner;
        this.direction = direction;
        this.onEnd = onEnd;
    }

    @Override
    public void onFrame(Animator animator, double fraction) {

        boolean disabled = OverlayHost.isGloballyDisabled();
        if (fraction <= 0.5) {
            owner.widthRatio = fraction * 2.0;
            owner.heightRatio = 0;
            if (disabled) {
                owner.widthRatio = 1d;
                owner.heightRatio = (fraction - 0.5) * 2.0;
            }
        } else {
            owner.widthRatio = 1d;
            owner.heightRatio = (fraction - 0.5) * 2.0;
        }

        owner.doLayout();
    }

    @Override
    public void onStart(Animator animator) {
        super.onStart(animator);
        owner.widthRatio = 1d;
        owner.heightRatio = 1d;  // 先展示全部
        owner.doLayout();

        owner.dialog.host.setAnimating(true);
        owner.widthRatio = 0d;
        owner.heightRatio = 0d;
        owner.doLayout();
    }

    @Override
    public void onEnd(Animator animator) {
        boolean enabled = OverlayHost.isEnabled();
        if (direction == AnimationDirection.FORWARD) {
            owner.widthRatio = 1d;
            owner.heightRatio = 1d;
            if (!enabled) {
                owner.widthRatio = 0d;
                owner.heightRatio = 0d;
            }
        } else {
            owner.widthRatio = 0d;
            owner.heightRatio = 0d;
        }

        owner.revalidate();
        AnimatedOverlayPanel.setAnimatorOf(owner, null);
        owner.dialog.host.setAnimating(false);
        if (onEnd != null) {
            onEnd.run();
        }
    }

}

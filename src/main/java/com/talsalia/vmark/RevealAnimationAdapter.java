package com.talsalia.vmark;

import animation.AnimationAdapter;
import animation.AnimationDirection;
import animation.Animator;

class RevealAnimationAdapter extends AnimationAdapter {

    final OverlayPanel owner;

    final Runnable onEnd;  // 回调函数

    final AnimationDirection direction;

    RevealAnimationAdapter(OverlayPanel owner, AnimationDirection direction, Runnable onEnd) {
        this.owner = owner;
        this.direction = direction;
        this.onEnd = onEnd;
    }

    // 每次渲染回调
    @Override
    public void onFrame(Animator animator, double fraction) {
        owner.alpha = (int) Math.round(owner.maxAlpha * fraction);
        owner.repaint();
    }

    @Override
    public void onEnd(Animator animator) {
        boolean disabled = OverlayHost.isGloballyDisabled();
        if (direction == AnimationDirection.FORWARD) {
            owner.alpha = owner.maxAlpha;
            if (disabled) {
                owner.alpha = 0;
            }
        } else {
            owner.alpha = 0;
        }

        OverlayPanel.setAnimatorOf(owner, null);
        if (OverlayPanel.getSnapshotOf(owner) != null) {
            owner.getComponent(0).setVisible(true);
            OverlayPanel.getSnapshotOf(owner).flush();
            OverlayPanel.setSnapshotOf(owner, null);  // 去掉snapshot
        }

        owner.repaint();

        if (onEnd != null) {
            onEnd.run();
        }
    }

}

/*
 * Fades an overlay panel in or out by setting its alpha on each frame. At the end it fixes the
 * final alpha, releases any snapshot and runs the optional callback.
 */
package com.talsalia.vmark;

import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.Animator.Direction;
import org.jdesktop.core.animation.timing.Animator;

class RevealAnimationAdapter extends TimingTargetAdapter {

    final OverlayPanel owner;

    final Runnable onEnd;  // callback

    final Direction direction;

    RevealAnimationAdapter(OverlayPanel owner, Direction direction, Runnable onEnd) {
        this.owner = owner;
        this.direction = direction;
        this.onEnd = onEnd;
    }

    // called on every frame
    @Override
    public void timingEvent(Animator animator, double fraction) {
        // Linear in the fraction: with maxAlpha 180, fraction 0.5 gives 90.
        owner.alpha = (int) Math.round(owner.maxAlpha * fraction);
        owner.repaint();
    }

    @Override
    public void end(Animator animator) {
        boolean disabled = OverlayHost.isGloballyDisabled();
        if (direction == Direction.FORWARD) {
            owner.alpha = owner.maxAlpha;
            if (disabled) {
                owner.alpha = 0;
            }
        } else {
            owner.alpha = 0;
        }

        OverlayPanel.setAnimatorOf(owner, null);
        // The first child is made visible again, then the snapshot is flushed and cleared so it is
        // not reused.
        if (OverlayPanel.getSnapshotOf(owner) != null) {
            owner.getComponent(0).setVisible(true);
            OverlayPanel.getSnapshotOf(owner).flush();
            OverlayPanel.setSnapshotOf(owner, null);  // drop the snapshot
        }

        owner.repaint();

        if (onEnd != null) {
            onEnd.run();
        }
    }

}

/*
 * Animates an overlay panel open or shut in two phases by setting its widthRatio and heightRatio
 * and laying it out again on each frame. At the start the content is collapsed; at the end it is
 * uncollapsed, the owner's animator is cleared and the optional callback runs.
 */
package com.talsalia.vmark;

import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.Animator.Direction;
import org.jdesktop.core.animation.timing.Animator;

class PanelTransitionAdapter extends TimingTargetAdapter {

    final AnimatedOverlayPanel owner;

    final Runnable onEnd;

    final Direction direction;

    PanelTransitionAdapter(AnimatedOverlayPanel owner, Direction direction, Runnable onEnd) {
        this.owner = owner;
        this.direction = direction;
        this.onEnd = onEnd;
    }

    @Override
    public void timingEvent(Animator animator, double fraction) {

        boolean disabled = OverlayHost.isGloballyDisabled();
        // The first half widens the panel at zero height and the second half grows the height at
        // full width: fraction 0.25 gives width 0.5, and 0.75 gives height 0.5.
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
    public void begin(Animator animator) {
        super.begin(animator);
        // Lays the panel out at full size once before collapsing it and shrinking it to zero, so
        // the first frame starts from an empty panel.
        owner.widthRatio = 1d;
        owner.heightRatio = 1d;  // show it all first
        owner.doLayout();

        owner.dialog.content.setCollapsed(true);
        owner.widthRatio = 0d;
        owner.heightRatio = 0d;
        owner.doLayout();
    }

    @Override
    public void end(Animator animator) {
        boolean enabled = OverlayHost.isEnabled();
        if (direction == Direction.FORWARD) {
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
        owner.dialog.content.setCollapsed(false);
        if (onEnd != null) {
            onEnd.run();
        }
    }

}

/*
 * Moves the preview's sliding panel vertically from sp to ep while the enter animation runs, and
 * clears the listener's animator when it is done.
 */
package com.talsalia.vmark;

import java.awt.Point;

import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.Animator;

class SlideInAnimationAdapter extends TimingTargetAdapter {

    final HoverAnimationListener owner;
    final Point sp;
    final Point ep;

    SlideInAnimationAdapter(HoverAnimationListener owner, Point sp, Point ep) {
        this.owner = owner;
        this.sp = sp;
        this.ep = ep;
    }

    @Override
    public void timingEvent(Animator animator, double fraction) {
        Point point = new Point();
        point.x = sp.x;
        // Linear: with sp.y 340 and ep.y 310, fraction 0.5 gives 340 + round(-15) = 325; x never
        // changes.
        point.y = sp.y + (int) Math.round(fraction * (ep.y - sp.y));
        PreviewPanel.getSlidingPanel(owner.panel).setLocation(point);
    }

    @Override
    public void end(Animator animator) {
        HoverAnimationListener.setAnimator(owner, null);
    }

}

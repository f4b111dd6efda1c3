package com.talsalia.vmark;

import java.awt.Point;

import animation.AnimationAdapter;
import animation.Animator;

class SlideOutAnimationAdapter extends AnimationAdapter {

    final HoverAnimationListener owner;
    final Point sp;
    final Point ep;

    SlideOutAnimationAdapter(HoverAnimationListener owner, Point sp, Point ep) {
        this.owner = owner;
        this.sp = sp;
        this.ep = ep;
    }

    @Override
    public void onFrame(Animator animator, double fraction) {
        Point point = new Point();
        point.x = sp.x;
        point.y = sp.y + (int) Math.round(fraction * (ep.y - sp.y));
        PreviewPanel.getSlidingPanel(owner.panel).setLocation(point);
    }

    @Override
    public void onEnd(Animator animator) {
        HoverAnimationListener.setAnimator(owner, null);
    }

}

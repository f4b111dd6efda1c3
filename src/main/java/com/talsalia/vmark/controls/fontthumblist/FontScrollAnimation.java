package com.talsalia.vmark.controls.fontthumblist;

public final class FontScrollAnimation extends j.q {

    final int startValue;
    final int endValue;
    final FontThumbCell owner;

    @Override
    public void a(j.f_2 source, double fraction) {
        owner.getSelector().setPosition(startValue + (int) Math.round((endValue - startValue) * fraction));
    }

    FontScrollAnimation(FontThumbCell owner, int startValue, int endValue) {
        this.owner = owner;
        this.startValue = startValue;
        this.endValue = endValue;
    }
}

package com.talsalia.vmark;

import animation.AnimationAdapter;
import animation.Animator;

class BlinkAnimationAdapter extends AnimationAdapter {

    final BlinkTarget owner;

    BlinkAnimationAdapter(BlinkTarget owner) {
        this.owner = owner;
    }

    @Override
    public void onFrame(Animator animator, double fraction) {
        String[] monitors = Config.getValues();
        int msec = (int) (fraction * 1000.0);

        if (msec % 400 < 200) {
            OutputSettingsPanel.setPanelColor(owner.panel, BlinkTarget.getBlinkColor(owner));
            if (monitors == null) {
                OutputSettingsPanel.setPanelColor(owner.panel, BlinkTarget.getDefaultColor(owner));
            }
        } else
            OutputSettingsPanel.setPanelColor(owner.panel, BlinkTarget.getDefaultColor(owner));
        OutputSettingsPanel.getSettingsPanel(owner.panel).repaint();
    }

    @Override
    public void onEnd(Animator animator) {
        owner.panel.statusListener = null;
        OutputSettingsPanel.setPanelColor(owner.panel, BlinkTarget.getDefaultColor(owner));
        OutputSettingsPanel.getSettingsPanel(owner.panel).repaint();
    }

}

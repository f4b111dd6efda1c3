/*
 * Drives the blinking of an output settings panel: each animation frame picks either the blink
 * colour or the default colour, and the end of the animation restores the default colour.
 */
package com.talsalia.vmark;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

class BlinkAnimationAdapter extends TimingTargetAdapter {

    final BlinkTarget owner;

    BlinkAnimationAdapter(BlinkTarget owner) {
        this.owner = owner;
    }

    @Override
    public void timingEvent(Animator animator, double fraction) {
        String[] options = Config.options();
        // Scales the fraction to 0..1000, which are not real milliseconds: 0.1 gives 100 (100 %
        // 400 < 200, blink colour), 0.25 gives 250 (default), and 1.0 gives 1000 (1000 % 400 =
        // 200, default).
        int msec = (int) (fraction * 1000.0);

        if (msec % 400 < 200) {
            OutputSettingsPanel.setPanelColor(owner.panel, BlinkTarget.getBlinkColor(owner));
            if (options == null) {
                OutputSettingsPanel.setPanelColor(owner.panel, BlinkTarget.getDefaultColor(owner));
            }
        } else
            OutputSettingsPanel.setPanelColor(owner.panel, BlinkTarget.getDefaultColor(owner));
        OutputSettingsPanel.getSettingsPanel(owner.panel).repaint();
    }

    @Override
    public void end(Animator animator) {
        owner.panel.blinkAnimator = null;
        OutputSettingsPanel.setPanelColor(owner.panel, BlinkTarget.getDefaultColor(owner));
        OutputSettingsPanel.getSettingsPanel(owner.panel).repaint();
    }

}

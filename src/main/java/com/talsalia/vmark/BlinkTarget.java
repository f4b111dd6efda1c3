/*
 * Action that starts a one-second Animator and stores it on the panel. The animator's target, a
 * BlinkAnimationAdapter given this action, can read the two colours picked here through the static
 * getters.
 */
package com.talsalia.vmark;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;

import org.jdesktop.core.animation.timing.Animator;

/**
 * Blinks the highlight around the output folder row for a second, to show where the pictures go.
 */
class BlinkTarget extends AbstractAction {
    final OutputSettingsPanel panel;
    private Color defaultColor;
    private Color blinkColor;

    BlinkTarget(OutputSettingsPanel panel) {
        this.panel = panel;
        super(Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_SHOW_OUTPUT_FOLDER));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only one blink runs at a time: while panel.blinkAnimator is set, further presses are
        // ignored.
        if (panel.blinkAnimator != null) {
            return;
        }
        defaultColor = OutputSettingsPanel.getPanelColor(panel);
        // With no panel colour, the blink colour is orange; otherwise it is a darker shade of the
        // panel's own colour.
        blinkColor = defaultColor == null ? Color.ORANGE : defaultColor.darker();
        Animator animator = new Animator.Builder().setDuration(1000, TimeUnit.MILLISECONDS)
                .addTarget(new BlinkAnimationAdapter(this)).build();
        // Stored before start so that the guard above sees the running blink.
        panel.blinkAnimator = animator;
        animator.start();
    }

    static Color getBlinkColor(BlinkTarget target) {
        return target.blinkColor;
    }

    static Color getDefaultColor(BlinkTarget target) {
        return target.defaultColor;
    }
}

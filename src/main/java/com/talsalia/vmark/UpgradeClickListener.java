package com.talsalia.vmark;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The "upgrade for faster watermarking" link of the progress card.
 */
class UpgradeClickListener extends MouseAdapter {
    final OutputSettingsPanel panel;

    UpgradeClickListener(OutputSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        FontLicense.resetWithMode(4);
    }
}

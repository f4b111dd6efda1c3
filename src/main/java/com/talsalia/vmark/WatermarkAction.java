package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Watermark: runs the batch over all pictures; without a usable output folder it shows the folder row.
 */
class WatermarkAction extends AbstractAction {
    final BaseSettingsPanel page;

    WatermarkAction(BaseSettingsPanel page) {
        this.page = page;
        super(Messages.get(MessageKey.WATERMARK));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!page.manager.settings.hasFolder()) {
            if (page instanceof OutputSettingsPanel panel) {
                panel.blinkTarget.actionPerformed(e);
            }
            return;
        }
        page.manager.startWorkersAuto();
    }
}

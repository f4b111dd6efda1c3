package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Cancel on the progress card: stops the watermarking run.
 */
class CancelWorkersAction extends AbstractAction {
    final OutputSettingsPanel owner;

    CancelWorkersAction(OutputSettingsPanel owner, String text) {
        this.owner = owner;
        super(text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.manager.cancelWorkers();
    }
}

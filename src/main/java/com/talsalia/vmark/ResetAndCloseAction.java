/*
 * Action for the options dialog that calls FontLicense.reset() and then hides the dialog, in that
 * order.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("unused")
class ResetAndCloseAction extends AbstractAction {
    final OptionsDialog owner;

    ResetAndCloseAction(OptionsDialog owner, String text) {
        this.owner = owner;
        super(text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // reset
        FontLicense.reset();
        // close
        owner.setVisible(false);
    }

}

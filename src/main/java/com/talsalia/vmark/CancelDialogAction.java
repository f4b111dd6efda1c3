/*
 * Action that closes the options dialog it was built for by hiding it, with no other effect; its
 * text comes from the constructor.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("unused")
class CancelDialogAction extends AbstractAction {
    final OptionsDialog owner;

    CancelDialogAction(OptionsDialog owner, String text) {
        this.owner = owner;
        super(text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.setVisible(false);
    }

}

/*
 * Action that closes the about dialog it was built for by hiding it; its text comes from the
 * constructor.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("unused")
class CancelAction extends AbstractAction {
    final AboutDialog owner;

    CancelAction(AboutDialog owner, String text) {
        this.owner = owner;
        super(text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.setVisible(false);
    }

}

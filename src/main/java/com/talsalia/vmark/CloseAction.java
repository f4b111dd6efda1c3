/*
 * Action that hides the controller held by its owner panel when performed; the owner panel and the
 * hint dialog are fixed at construction.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("unused")
class CloseAction extends AbstractAction {
    final ClickHighlightPanel owner;
    final HintDialog context;

    CloseAction(ClickHighlightPanel owner, HintDialog context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.controller.setVisible(false);
    }

}

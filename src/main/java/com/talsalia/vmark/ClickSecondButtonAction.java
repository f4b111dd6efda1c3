/*
 * Action that asks the overlay panel's dialog for its accept button and, when one is returned,
 * clicks it programmatically so that button's own listeners run.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("unused")
class ClickSecondButtonAction extends AbstractAction {
    final AnimatedOverlayPanel owner;
    final OverlayHost context;

    ClickSecondButtonAction(AnimatedOverlayPanel owner, OverlayHost context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.dialog.createAcceptButton() != null) owner.dialog.createAcceptButton().doClick();
    }

}

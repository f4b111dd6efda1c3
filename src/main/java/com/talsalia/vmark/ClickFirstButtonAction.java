/*
 * Action that asks the overlay panel's dialog for its cancel button and, when one is returned,
 * clicks it programmatically so that button's own listeners run.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("unused")
class ClickFirstButtonAction extends AbstractAction {
    final AnimatedOverlayPanel owner;
    final OverlayHost context;

    ClickFirstButtonAction(AnimatedOverlayPanel owner, OverlayHost context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.dialog.createCancelButton() != null) owner.dialog.createCancelButton().doClick();
    }

}

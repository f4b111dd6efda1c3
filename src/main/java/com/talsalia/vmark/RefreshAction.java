/*
 * Action that asks the owner's navigator to show the owner's host page again, passing true. It
 * does nothing while the owner has no host.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("unused")
class RefreshAction extends AbstractAction {
    final ItemOwner owner;

    RefreshAction(ItemOwner owner, String text) {
        this.owner = owner;
        super(text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.host == null) return;
        owner.navigator.showPage(owner.host, true);
    }

}

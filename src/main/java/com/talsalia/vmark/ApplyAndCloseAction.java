/*
 * Button action for the upgrade dialog: passes the key read from the owner dialog to
 * FontLicense.apply, then hides that dialog.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("unused")
class ApplyAndCloseAction extends AbstractAction {
    final UpgradeDialog owner;

    ApplyAndCloseAction(UpgradeDialog owner, String text) {
        this.owner = owner;
        super(text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        FontLicense.apply(UpgradeDialog.getLicenseKey(owner));
        // close
        owner.setVisible(false);
    }

}

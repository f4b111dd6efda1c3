/*
 * Action that opens a new AboutDialog over the given main frame each time it fires; unlike
 * OpenAboutDialogAction, it is built without a name.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenSecondaryDialogAction extends AbstractAction {

    final MainFrame window;

    final MainWindowBase owner;

    OpenSecondaryDialogAction(MainWindowBase owner, MainFrame window) {
        this.owner = owner;
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new AboutDialog(window).setVisible(true);
    }

}

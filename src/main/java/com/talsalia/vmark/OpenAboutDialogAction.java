/*
 * Named action that opens a new AboutDialog owned by the main frame each time it fires.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenAboutDialogAction extends AbstractAction {

    final MainFrame window;
    OpenAboutDialogAction(MainFrame window, String name) {
        super(name);
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new AboutDialog(window).setVisible(true);
    }

}

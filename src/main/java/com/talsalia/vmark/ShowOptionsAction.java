/*
 * Action that opens a new OptionsDialog owned by the main frame; a fresh dialog is built on every
 * call.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowOptionsAction extends AbstractAction {

    final MainWindowBase owner;

    final MainFrame window;

    ShowOptionsAction(MainWindowBase owner, MainFrame window) {
        this.owner = owner;
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new OptionsDialog(window).setVisible(true);
    }

}

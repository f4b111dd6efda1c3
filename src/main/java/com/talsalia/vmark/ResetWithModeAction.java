/*
 * Named action that, when fired, calls FontLicense.resetWithMode with the fixed argument 4.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetWithModeAction extends AbstractAction {

    final MainFrame window;

    ResetWithModeAction(MainFrame window, String name) {
        super(name);
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        FontLicense.resetWithMode(4);
    }

}

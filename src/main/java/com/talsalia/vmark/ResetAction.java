/*
 * Named action whose only work when fired is a call to FontLicense.reset.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetAction extends AbstractAction {

    final MainFrame window;

    ResetAction(MainFrame window, String name) {
        super(name);
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        FontLicense.reset();
    }

}

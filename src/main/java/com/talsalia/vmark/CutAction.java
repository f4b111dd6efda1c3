/*
 * Action that calls cut() on the editor that WatermarkMouseListener.getEditor returns for its
 * owner, looked up again on each invocation.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("unused")
class CutAction extends AbstractAction {
    final WatermarkMouseListener owner;
    CutAction(WatermarkMouseListener owner, String text) {
        this.owner = owner;
        super(text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        WatermarkMouseListener.getEditor(owner).cut();
    }

}

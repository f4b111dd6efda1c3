/*
 * Action that calls copy() on the editor that WatermarkMouseListener.getEditor returns for its
 * owner, looked up again on each invocation.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("unused")
class CopyAction extends AbstractAction {
    final WatermarkMouseListener owner;
    CopyAction(WatermarkMouseListener owner, String text) {
        this.owner = owner;
        super(text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        WatermarkMouseListener.getEditor(owner).copy();
    }

}

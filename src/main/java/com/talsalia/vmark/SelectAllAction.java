package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Action that selects all text of the owner's text component. */
class SelectAllAction extends AbstractAction {

    final WatermarkMouseListener owner;

    SelectAllAction(WatermarkMouseListener popupListener, String name) {
        super(name);
        owner = popupListener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        WatermarkMouseListener.getEditor(owner).selectAll();
    }
}

/*
 * Opens the select-template hint dialog over the main frame each time the action fires, positioned
 * by a ComponentPlacement built around the stored component.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

class SelectTemplateHintAction extends AbstractAction {

    final MainFrame window;
    final JComponent component;
    final MainWindowBase owner;

    SelectTemplateHintAction(MainWindowBase owner, MainFrame window, JComponent component) {
        this.owner = owner;
        this.window = window;
        this.component = component;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        HintDialog.show(window, MessageKey.HINT_SELECT_TEMPLATE_TITLE, MessageKey.HINT_SELECT_TEMPLATE_TEXT, new ComponentPlacement(component));
    }

}

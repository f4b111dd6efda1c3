/*
 * Swing action that, when fired, calls ResizeSettingsPanel.apply with the panel given at
 * construction, whatever the event.
 */
package com.talsalia.vmark.controls;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyAction extends AbstractAction
{
    final ResizeSettingsPanel owner;
    
    ApplyAction(final ResizeSettingsPanel owner) {
        this.owner = owner;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        ResizeSettingsPanel.apply(this.owner);
    }
}

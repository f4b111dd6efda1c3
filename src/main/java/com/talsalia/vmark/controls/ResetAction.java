package com.talsalia.vmark.controls;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetAction extends AbstractAction
{
    final OverlayGlassPane owner;
    
    ResetAction(final OverlayGlassPane owner) {
        this.owner = owner;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        OverlayGlassPane.reset(this.owner);
    }
}

package com.talsalia.vmark.controls;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ApplyTemplateAction extends AbstractAction {
   final TemplateChooser chooser;

   @Override
   public void actionPerformed(@unnamed.NotNull2 final ActionEvent e) {
      // Applies the chooser's current selection each time the action fires.
      this.chooser.getSelection().apply();
   }

   ApplyTemplateAction(final TemplateChooser chooser) {
      this.chooser = chooser;
   }
}

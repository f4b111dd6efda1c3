/*
 * A Swing action that, when fired, ignores the event and calls apply() on the TemplateChooser it
 * was built with.
 */
package com.talsalia.vmark.controls;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jetbrains.annotations.NotNull;

public final class ApplyTemplateAction extends AbstractAction {
   final TemplateChooser chooser;

   @Override
   public void actionPerformed(@NotNull final ActionEvent e) {
      this.chooser.apply();
   }

   ApplyTemplateAction(final TemplateChooser chooser) {
      this.chooser = chooser;
   }
}

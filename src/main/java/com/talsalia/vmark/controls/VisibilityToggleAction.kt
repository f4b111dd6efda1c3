/*
 * Swing action that toggles a CollapsiblePanel's visibility and relabels itself from the message
 * table.
 */
package com.talsalia.vmark.controls

import com.talsalia.vmark.Messages
import com.talsalia.vmark.MessageKey
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.SwingUtilities

class VisibilityToggleAction internal constructor(internal val container: CollapsiblePanel, name: String) : AbstractAction(name) {
  override fun actionPerformed(e: ActionEvent) {
    val visible = !container.isVisible
    // The new state is computed now but applied later on the event thread, so the label changes
    // first.
    SwingUtilities.invokeLater(VisibilityToggleTask(this, visible))
    // Showing sets the CLOSE message; hiding sets CHANGE.
    putValue(propertyKey, if (visible) Messages.get(MessageKey.CLOSE) else Messages.get(MessageKey.CHANGE))
  }

  private companion object {
    private val propertyKey = Action.NAME
  }
}

package com.talsalia.vmark.controls

import java.awt.event.ActionEvent
import javax.swing.AbstractAction

/**
 * The close button of the icon chooser: gives up the choice.
 */
internal class ResetSelectionAction(private val panel: IconChooserPanel) : AbstractAction() {
    override fun actionPerformed(e: ActionEvent) {
        panel.thumbList.resetSelection()
    }
}

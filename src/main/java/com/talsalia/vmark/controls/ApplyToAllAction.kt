package com.talsalia.vmark.controls

import java.awt.event.ActionEvent
import javax.swing.AbstractAction

/**
 * Gives every similar item the value of the button's own item.
 */
internal class ApplyToAllAction<T, V>(private val button: SimilarItemsButton<T, V>, name: String) : AbstractAction(name) {
    override fun actionPerformed(e: ActionEvent) {
        val value = button.getter.apply(button.self)
        for (item in button.similarItems) {
            if (item !== button.self) {
                button.setter.accept(item, value)
            }
        }
        button.updateVisibility(true)
    }
}

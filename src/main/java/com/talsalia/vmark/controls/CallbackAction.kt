/*
 * Swing action that runs the supplied callback whenever it is performed, ignoring the event
 * details.
 */
package com.talsalia.vmark.controls

import java.awt.event.ActionEvent

import javax.swing.AbstractAction

class CallbackAction internal constructor(private val callback: () -> Unit) : AbstractAction() {
    override fun actionPerformed(actionEvent: ActionEvent) {
        callback.invoke()
    }
}

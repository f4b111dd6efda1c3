package com.talsalia.vmark.controls

/**
 * Opens or closes the panel of a VisibilityToggleAction, run after the click has been handled.
 */
internal class VisibilityToggleTask(private val action: VisibilityToggleAction, private val visible: Boolean) : Runnable {
    override fun run() {
        action.container.isVisible = visible
    }
}

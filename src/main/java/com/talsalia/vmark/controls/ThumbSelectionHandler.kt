package com.talsalia.vmark.controls

/**
 * Told when a thumbnail is chosen from a list, or the choice is given up.
 */
interface ThumbSelectionHandler {
    fun handle(event: ThumbSelectionEvent)
}

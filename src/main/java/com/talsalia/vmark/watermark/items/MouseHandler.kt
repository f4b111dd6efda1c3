package com.talsalia.vmark.watermark.items

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

/**
 * Takes the snap candidates of the size slider when a drag begins and drops them when it ends.
 */
internal class MouseHandler(private val slider: ScaleSlider) : MouseAdapter() {
    override fun mousePressed(e: MouseEvent) {
        slider.rememberSnap()
    }

    override fun mouseReleased(e: MouseEvent) {
        slider.forgetSnap()
    }
}

package com.talsalia.vmark.controls

import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener

/**
 * Reports a change of one colour component model to its group.
 */
internal class ColorSliderListener(private val group: ColorSliderGroup, private val componentIndex: Int) : ChangeListener {
    override fun stateChanged(e: ChangeEvent) {
        ColorSliderGroup.fireColorChanged(group, componentIndex)
        ColorSliderGroup.fireStateChanged(group)
    }
}

package com.talsalia.vmark

import com.talsalia.vmark.controls.ColorChooser
import com.talsalia.vmark.watermark.items.ColorTarget

/**
 * The colour chooser of an item's options: it starts at the item's colour and gives the item each
 * colour chosen.
 */
class ItemSelectionHandler(target: ColorTarget) : ColorChooser(target.color) {
    init {
        addPropertyChangeListener(ColorChooser.COLOR_PROPERTY, ColorSyncListener(target, this))
    }
}

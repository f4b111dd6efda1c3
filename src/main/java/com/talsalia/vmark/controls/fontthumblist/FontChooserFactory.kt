package com.talsalia.vmark.controls.fontthumblist

import com.talsalia.vmark.controls.ValueListener
import com.talsalia.vmark.watermark.items.TextWatermarkItem

/**
 * Builds the font chooser of a text item: its family is selected, and a family or style chosen
 * is given to the item.
 */
object FontChooserFactory {
    @JvmStatic
    fun create(item: TextWatermarkItem): FontThumbCell {
        val chooser = FontThumbCell()
        chooser.target = item
        if (item.font != null) chooser.items.setSelectedItem(item.font)
        chooser.addListener(object : ValueListener<FontDescriptor> {
            override fun onValue(value: FontDescriptor) {
                item.setFontSelection(FontSelection(value, 0))
            }

            override fun onCleared() {}
        })
        return chooser
    }
}

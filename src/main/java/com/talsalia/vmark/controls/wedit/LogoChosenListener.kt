/*
 * Turns a logo choice into a watermark item and puts it into the editor. After the chooser overlay
 * is closed, a name that resolves to an awesome icon becomes an icon item, and any other name is
 * loaded as an image file. The new item is fitted to the photo's size. It is then added as a new
 * item, copied into the edited item of the same kind, or swapped in for an item of another kind,
 * and the result is selected.
 */
package com.talsalia.vmark.controls.wedit

import com.talsalia.vmark.Dialogs
import com.talsalia.vmark.MessageKey
import com.talsalia.vmark.OverlayPanel
import com.talsalia.vmark.controls.LogoChooserListener
import com.talsalia.vmark.util.tryGetAwesomeIcon
import com.talsalia.vmark.watermark.items.AwesomeIconWatermarkItem
import com.talsalia.vmark.watermark.items.ImageWatermarkItem
import com.talsalia.vmark.watermark.items.WatermarkItem
import javax.swing.JFrame

/**
 * LogoChosenListener creates the image watermark with the logo
 * chosen and sets references.
 */
internal class LogoChosenListener(
    val editor: WatermarkEdit,
    val frame: JFrame,
    val item: WatermarkItem?
) : LogoChooserListener {
    /**
     * The glass pane is hidden only when it is an OverlayPanel; any other glass pane is left as it
     * is.
     */
    override fun closeLogoChooser() {
        val p = frame.getGlassPane()
        if (p is OverlayPanel)
            p.setVisibleAnimated(false, true)
    }

    override fun logoChosen(fileName: String?) {
        closeLogoChooser()
        // The overlay is closed even when no file name comes back; in that case nothing is
        // created.
        if (fileName == null) return
        val newItem: WatermarkItem
        val icon = fileName.tryGetAwesomeIcon()
        if (icon != null) {
            val awesomeItem = AwesomeIconWatermarkItem()
            awesomeItem.icon = icon
            newItem = awesomeItem
        } else {
            val imageItem = ImageWatermarkItem()
            // If loading fails, an error message is shown and the watermark is left unchanged.
            if (!imageItem.loadFrom(fileName)) {
                Dialogs.showMessage(frame, MessageKey.ERROR, MessageKey.ERROR_LOADING_LOGO)
                return
            }
            newItem = imageItem
        }
        val info = editor.model.getMeta()
        // The width and height come from the model's meta info, so the item is sized to the
        // current photo.
        newItem.fitTo(info.width, info.height)
        // A null item means no existing item was being edited, so the new one is added instead of
        // replacing anything.
        if (item == null) {
            editor.watermark.addItems(newItem)
            editor.model.setSelectedItem(newItem)
        } else if (item is ImageWatermarkItem && newItem is ImageWatermarkItem) {
            item.image = newItem.image
            editor.model.setSelectedItem(item)
            editor.onChanged(editor.model, WatermarkPreviewModel.selectedItemKey)
        } else if (item is AwesomeIconWatermarkItem && newItem is AwesomeIconWatermarkItem) {
            item.icon = newItem.icon
            editor.model.setSelectedItem(item)
        } else {
            // When the kinds differ, the old item is swapped for the new one, using the model's
            // image size.
            editor.watermark.replaceItem(item, newItem, editor.model.getImageSize())
            editor.model.setSelectedItem(newItem)
        }
    }
}

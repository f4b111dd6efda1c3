/*
 * Applies a chosen template to the photo being edited. The chooser overlay is hidden first. A
 * template whose license is locked while an upgrade is possible opens the upgrade dialog instead.
 * Otherwise the template builds items from the photo's info, and those items replace every
 * watermark item, after which the first one is selected.
 */
package com.talsalia.vmark.controls.wedit

import com.talsalia.vmark.FontLicense
import com.talsalia.vmark.MessageKey
import com.talsalia.vmark.Messages
import com.talsalia.vmark.OverlayPanel
import com.talsalia.vmark.UpgradeDialog
import com.talsalia.vmark.controls.TemplateChooserListener
import com.talsalia.vmark.imaging.ImageInfo
import com.talsalia.vmark.imaging.ImageLoader
import com.talsalia.vmark.watermark.WatermarkTemplate
import com.talsalia.vmark.watermark.items.GroupedWatermarkItem
import javax.imageio.IIOException
import javax.swing.JFrame

/**
 * Invoked by TemplateChooser when a template is chosen.
 * This may have a major affect on the watermark items.
 */
internal class TemplateChosenListener(
    val editor: WatermarkEdit,
    val glassPane: OverlayPanel,
    val frame: JFrame
) : TemplateChooserListener {
    override fun closeTemplateChooser() {
        glassPane.setVisibleAnimated(false, true)
    }

    override fun templateChosen(template: WatermarkTemplate) {
        glassPane.setVisibleAnimated(false, true)
        val kind = template.licenseType
        // A locked template is still applied when canUpgrade returns false.
        if (FontLicense.isLocked(kind) && FontLicense.canUpgrade()) {
            UpgradeDialog.show(frame, kind, Messages.get(MessageKey.UPGRADE_DIALOG_WATERMARK_TEMPLATE))
            return
        }

        val items = try {
            // The info is read from the model's image and then derived with -1 and the count of
            // the watermark's image paths.
            template.apply(ImageLoader.readPhotoInfo(editor.model.getImage()).derive(-1, editor.watermark.imagePaths.size))
        } catch (e: IIOException) {
            e.printStackTrace()
            // photo could not be read: fall back to a default 300x300 image
            template.apply(ImageInfo().scaled(300, 300))
        }
        // setItems replaces the whole item list. The selection below reads items[0], so apply must
        // return at least one item.
        editor.watermark.setItems(*items)
        // If the first item is a group, its first child is selected instead of the group itself.
        if (items[0] is GroupedWatermarkItem)
            editor.model.setSelectedItem((items[0] as GroupedWatermarkItem).items[0])
        else
            editor.model.setSelectedItem(items[0])
    }
}

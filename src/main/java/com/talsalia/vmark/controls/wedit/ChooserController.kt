package com.talsalia.vmark.controls.wedit

import com.talsalia.vmark.MessageKey
import com.talsalia.vmark.Messages
import com.talsalia.vmark.controls.LogoChooserListener
import com.talsalia.vmark.watermark.items.WatermarkItem
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

/**
 * Offers the two sources of a logo, a Font Awesome icon (overlay chooser) or a picture file (open
 * dialog), and hands the choice to a LogoChosenListener, which adds the logo or replaces [item].
 */
class ChooserController(private val frame: JFrame, editor: WatermarkEdit, item: WatermarkItem?) : LogoChooserListener {
    private val listener = LogoChosenListener(editor, frame, item)

    fun show(source: JComponent) {
        val menu = JPopupMenu()
        val icon = JMenuItem(Messages.get(MessageKey.LOGO_CHOOSE_ICON))
        icon.addActionListener(ShowOverlayAction(frame, this))
        menu.add(icon)
        val image = JMenuItem(Messages.get(MessageKey.LOGO_OPEN_IMAGE))
        image.addActionListener(OpenImageAction(this))
        menu.add(image)
        menu.show(source, 0, source.height)
    }

    fun openImage(fileName: String) {
        logoChosen(fileName)
    }

    override fun logoChosen(fileName: String?) {
        listener.logoChosen(fileName)
    }

    override fun closeLogoChooser() {
        listener.closeLogoChooser()
    }
}

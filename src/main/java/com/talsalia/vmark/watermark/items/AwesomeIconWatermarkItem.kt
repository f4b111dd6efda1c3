package com.talsalia.vmark.watermark.items

import com.talsalia.vmark.ItemSelectionHandler
import com.talsalia.vmark.MessageKey
import com.talsalia.vmark.Messages
import com.talsalia.vmark.controls.CollapsiblePanel
import com.talsalia.vmark.controls.SimilarItemsButton
import com.talsalia.vmark.controls.UiConstants
import com.talsalia.vmark.controls.wedit.WatermarkEdit
import com.talsalia.vmark.imaging.ImageSize
import com.talsalia.vmark.imaging.fillShape
import com.talsalia.vmark.imaging.sizeOf
import com.talsalia.vmark.util.AwesomeIcon
import com.talsalia.vmark.util.getFontAwesome
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.event.ActionEvent
import java.awt.font.FontRenderContext
import java.awt.font.TextLayout
import java.awt.geom.AffineTransform
import java.awt.geom.Rectangle2D
import java.io.IOException
import java.io.ObjectInputStream
import java.util.function.BiConsumer
import java.util.function.Function
import javax.swing.AbstractAction
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel

class AwesomeIconWatermarkItem : WatermarkItem, ColorTarget
{
    var icon  =  AwesomeIcon.Camera
        set(icon) { if (field != icon) { field = icon; updateIconBounds(); changed(strings[9]) } }

    override var color = Color.white
        set(color) { if (field != color) { field = color; changed(strings[10]) } }

    override fun clone(): AwesomeIconWatermarkItem
    {
        return AwesomeIconWatermarkItem(this)
    }

    override fun equalsCore(wm: WatermarkItem?): Boolean
    {
        if (wm !is AwesomeIconWatermarkItem) return false
        return icon == wm.icon && super.equalsCore(wm)
    }

    /**
     * Size of the icon's glyph bounds multiplied by the item scale.
     */
    override var size: ImageSize
        get()
        {
            return ImageSize(iconBounds.width * scale, iconBounds.height * scale)
        }
        set(size)
        {
            scale = size.width / iconBounds.width
        }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(`in`: ObjectInputStream)
    {
        `in`.defaultReadObject()
        updateIconBounds()
    }

    override fun paintCore(g2d: Graphics2D, canvasSize: Dimension, isEditing: Boolean)
    {
        // Build the scaled outline of the icon glyph
        val frc = FontRenderContext(getFontAwesome().transform, true, false)
        val layout = TextLayout(icon.glyph(), getFontAwesome(), frc)
        val fontTrans = AffineTransform.getScaleInstance(renderScale(), renderScale())
        val glyphOutline = layout.getOutline(fontTrans)
        val fillSize = placementBounds(canvasSize, sizeOf(glyphOutline.bounds2D))
        g2d.color = Color(color.red, color.green, color.blue, Math.round(opacity() * 255))
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        fillShape(g2d, glyphOutline, fillSize.x, fillSize.y)
    }

    @Transient
    private var iconBounds: Rectangle2D = Rectangle2D.Double()

    init
    {
        // The property initializer bypasses the icon setter, so the bounds of the initial icon are computed here
        updateIconBounds()
    }

    private fun updateIconBounds()
    {
        val frc = FontRenderContext(getFontAwesome().transform, true, false)
        val layout = TextLayout(icon.glyph(), getFontAwesome(), frc)
        iconBounds = layout.getOutline(null).bounds2D
        if (iconBounds.width <= 0 || iconBounds.height <= 0)
            throw IllegalArgumentException(strings[2])
    }

    override fun initHUDControls(hudPanel: JComponent, editControl: WatermarkEdit)
    {
        val selectIconAction = object : AbstractAction(Messages.getString(MessageKey.ITEM_HUD_CHANGE_LOGO))
        {
            override fun actionPerformed(e: ActionEvent)
            {
                val hudPanel = e.source as JComponent
                editControl.changeLogo(hudPanel, this@AwesomeIconWatermarkItem)
            }
        }

        hudPanel.add(JButton(selectIconAction), unnamed.r()
                .b(1)
                .f())

        val isSelected = ItemSelectionHandler(this)
        val opacityPanel = CollapsiblePanel(isSelected)
        val opacityControl = opacityPanel.changeButton


        // Create new change color button
        val colors = editControl.itemList().itemsOfType(ColorTarget::class.java)
        val changeColorButton = SimilarItemsButton(colors, this,
                Function<ColorTarget, Color> { it.color },
                BiConsumer<ColorTarget, Color> { target, newColor -> target.color = newColor })
        hudPanel.add(JLabel(Messages.getString(MessageKey.ITEM_HUD_COLOR)))
        hudPanel.add(opacityControl, unnamed.r()
                .a(2))
        hudPanel.add(changeColorButton, unnamed.r().f()
                .d(UiConstants.padding.toString()))
        hudPanel.add(opacityPanel, unnamed.r()
                .a(intArrayOf(2))
                .f())

        super.initHUDControls(hudPanel, editControl)
    }

    companion object
    {
        private val strings: Array<String> = decodeStrings()

        private const val serialVersionUID = 6160901243548219038L

        // Builds the class's string table from its two encoded segments
        @Suppress("UNCHECKED_CAST")
        private fun decodeStrings(): Array<String>
        {
            val table = arrayOfNulls<String>(11)
            val count = decodeSegment("", 5, 24, table, 0)
            decodeSegment("", 4, 224, table, count)
            return table as Array<String>
        }

        // Each entry is followed by the length of the next one
        private fun decodeSegment(data: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int
        {
            var count = start
            var length = firstLength
            var index = -1
            while (true)
            {
                index++
                val chars = data.substring(index, index + length).toCharArray()
                var i = 0
                do
                {
                    val mask = when (i % 7)
                    {
                        0 -> 19
                        1 -> 152
                        2 -> 27
                        3 -> 102
                        4 -> 2
                        5 -> 173
                        else -> 114
                    }
                    chars[i] = (chars[i].toInt() xor (key xor mask)).toChar()
                    i++
                } while (i < chars.size)
                table[count++] = String(chars).intern()
                index += length
                if (index >= data.length) return count
                length = data[index].toInt()
            }
        }
    }

    constructor()
    {
        icon = AwesomeIcon.Camera
        color = Color.white
        setRelativeSize(0.4)
    }

    constructor(source: AwesomeIconWatermarkItem) : super(source)
    {
        icon = source.icon
        color = source.color
        copyState(source)
    }
}

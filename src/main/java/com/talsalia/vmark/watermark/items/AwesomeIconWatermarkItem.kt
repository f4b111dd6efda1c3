/*
 * Draws one glyph from the fontAwesome font as a watermark and supplies its editing controls. The
 * glyph's unscaled outline bounds are cached in iconBounds, which is refreshed whenever the icon
 * changes and after deserialization. Size queries and painting combine those bounds with the item
 * scale. Colour and icon changes fire property-change events so listeners can react. A companion
 * string table, built once when the class loads, supplies the event and error texts.
 */
package com.talsalia.vmark.watermark.items

import com.talsalia.vmark.ItemSelectionHandler
import com.talsalia.vmark.MessageKey
import com.talsalia.vmark.Messages
import com.talsalia.vmark.controls.CollapsiblePanel
import com.talsalia.vmark.controls.SimilarItemsButton
import com.talsalia.vmark.controls.UiConstants
import com.talsalia.vmark.controls.wedit.WatermarkEdit
import com.talsalia.vmark.imaging.BufferedImages.fillShape
import com.talsalia.vmark.imaging.GeometryUtils.sizeOf
import com.talsalia.vmark.imaging.ImageSize
import com.talsalia.vmark.util.AwesomeIcon
import com.talsalia.vmark.util.fontAwesome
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
import net.miginfocom.layout.CC

class AwesomeIconWatermarkItem : WatermarkItem, ColorTarget
{
    // The setter acts only on a real change, and it refreshes iconBounds before firing the event
    // so listeners already see the new size.
    var icon  =  AwesomeIcon.Camera
        set(icon) { if (field != icon) { field = icon; updateIconBounds(); firePropertyChange(strings[9]) } }

    override var color = Color.white
        set(color) { if (field != color) { field = color; firePropertyChange(strings[10]) } }

    override fun clone(): AwesomeIconWatermarkItem
    {
        return AwesomeIconWatermarkItem(this)
    }

    override fun isSameAs(wm: WatermarkItem?): Boolean
    {
        if (wm !is AwesomeIconWatermarkItem) return false
        return icon == wm.icon && super.isSameAs(wm)
    }

    /**
     * Size of the icon's glyph bounds multiplied by the item scale.
     */
    override fun getScaledSize(): ImageSize
        {
            return ImageSize(iconBounds.width * scale, iconBounds.height * scale)
        }

    // Only the width drives the new scale, and the height follows the glyph's aspect ratio: bounds
    // 20 wide and a requested width of 100 give scale 5. updateIconBounds keeps the width
    // positive, so the division is never by zero.
    override fun setScaledSize(size: ImageSize)
        {
            setScale(size.width / iconBounds.width)
        }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(`in`: ObjectInputStream)
    {
        // iconBounds is transient and arrives empty, so it is recomputed from the restored icon
        // before the item is used.
        `in`.defaultReadObject()
        updateIconBounds()
    }

    override fun paintContent(g2d: Graphics2D, canvasSize: Dimension, isEditing: Boolean)
    {
        // Build the scaled outline of the icon glyph
        val frc = FontRenderContext(fontAwesome.transform, true, false)
        val layout = TextLayout(icon.value, fontAwesome, frc)
        val fontTrans = AffineTransform.getScaleInstance(scale, scale)
        // Scaling the outline here, rather than the Graphics2D, keeps the shape's bounds in canvas
        // units for getPlacement.
        val glyphOutline = layout.getOutline(fontTrans)
        val fillSize = getPlacement(canvasSize, sizeOf(glyphOutline.bounds2D))
        // Opacity becomes the alpha channel, so 0.5 gives round(127.5) = 128.
        g2d.color = Color(color.red, color.green, color.blue, Math.round(getOpacity() * 255))
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        fillShape(g2d, glyphOutline, fillSize.x, fillSize.y)
    }

    // This declaration must stay above the init block: initializers run in source order, so the
    // empty rectangle set here would otherwise overwrite the computed bounds.
    @Transient
    private var iconBounds: Rectangle2D = Rectangle2D.Double()

    init
    {
        // The property initializer bypasses the icon setter, so the bounds of the initial icon are computed here
        updateIconBounds()
    }

    private fun updateIconBounds()
    {
        val frc = FontRenderContext(fontAwesome.transform, true, false)
        val layout = TextLayout(icon.value, fontAwesome, frc)
        // A null transform yields the outline at font size with scale 1.
        iconBounds = layout.getOutline(null).bounds2D
        // A glyph with no area is rejected, which keeps later divisions by width and
        // multiplications by scale meaningful.
        if (iconBounds.width <= 0 || iconBounds.height <= 0)
            throw IllegalArgumentException(strings[2])
    }

    override fun addControls(hudPanel: JComponent, editControl: WatermarkEdit)
    {
        val selectIconAction = object : AbstractAction(Messages.get(MessageKey.ITEM_HUD_CHANGE_LOGO))
        {
            override fun actionPerformed(e: ActionEvent)
            {
                // The event source is the JButton added below, which serves as the anchor passed
                // to changeLogo.
                val button = e.source as JComponent
                editControl.changeLogo(button, this@AwesomeIconWatermarkItem)
            }
        }

        // The change-logo button skips the first column and ends its row.
        hudPanel.add(JButton(selectIconAction), CC()
                .skip(1)
                .wrap())

        val colorChooserPanel = ItemSelectionHandler(this)
        val collapsibleColorChooser = CollapsiblePanel(colorChooserPanel)
        val buttonExpandColorChooser = collapsibleColorChooser.changeButton


        // Create new change color button
        val colors = editControl.getItems().ofType(ColorTarget::class.java)
        val changeColorButton = SimilarItemsButton(colors, this,
                Function<ColorTarget, Color> { it.color },
                BiConsumer<ColorTarget, Color> { target, newColor -> target.color = newColor })
        hudPanel.add(JLabel(Messages.get(MessageKey.ITEM_HUD_COLOR)))
        // split(2) puts the expand button and the change-colour button in one cell.
        hudPanel.add(buttonExpandColorChooser, CC()
                .split(2))
        hudPanel.add(changeColorButton, CC().wrap()
                .gapLeft(UiConstants.padding.toString()))
        // The chooser spans both columns beneath the colour row.
        hudPanel.add(collapsibleColorChooser, CC()
                .span(*intArrayOf(2))
                .wrap())

        // The shared item controls are added after this item's own rows.
        super.addControls(hudPanel, editControl)
    }

    companion object
    {
        // Filled once when the class loads and indexed directly by the setters and
        // updateIconBounds.
        private val strings: Array<String> = decodeStrings()

        private const val serialVersionUID = 6160901243548219038L

        // Builds the class's string table from its two encoded segments
        @Suppress("UNCHECKED_CAST")
        private fun decodeStrings(): Array<String>
        {
            val table = arrayOfNulls<String>(11)
            // The first segment fills entries from 0 and returns the next free slot, where the
            // second segment continues. The unchecked cast assumes both together fill all 11
            // slots.
            val count = decodeSegment("}\u00e1o\u000b\u007f\u0004x\u00e9y\u001b'_\u00e8f^s\u00d6\u0005e\u00a0k\u001fi\u0095\u0004d\u00a0l\u000bn\u00d9\u0003e\u00e5#\u0017t\u0095,d\u00eew^[\u00c2\u000fx\u00efn\u001b\u0003l\u00b2g\u000ah\u00e1m\u0008{\u00c69b\u00faf\u0008c\u00f5g.{\u00db\u000fg\u000bn\u00e4j\u000aY\u00da\u0004\u007f\u00f2l\u0012\u0006x\u00efv\u000cy\u00d0\u0005h\u00efo\u0011h", 5, 24, table, 0)
            decodeSegment("\u009a\u001b\u0094\u00e8\u0005\u0090\u0017\u0097\u00e9\u0090", 4, 224, table, count)
            return table as Array<String>
        }

        // Each entry is followed by the length of the next one
        private fun decodeSegment(data: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int
        {
            var count = start
            var length = firstLength
            // Starting at -1 lets the increment at the top of the loop land on 0 for the first
            // entry and step past each length character afterwards.
            var index = -1
            while (true)
            {
                index++
                val chars = data.substring(index, index + length).toCharArray()
                var i = 0
                do
                {
                    // The mask repeats every 7 characters, so character 8 uses the same mask as
                    // character 1.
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
                // With a first length of 5, characters 0 to 4 are decoded, data[5] gives the next
                // length, and the next entry starts at 6.
                index += length
                if (index >= data.length) return count
                length = data[index].toInt()
            }
        }
    }

    constructor()
    {
        // Both values match the initial defaults, so the setters see no change and fire no events.
        // The item starts at relative size 0.4.
        icon = AwesomeIcon.Camera
        color = Color.white
        setRelativeSize(0.4)
    }

    constructor(source: AwesomeIconWatermarkItem) : super(source)
    {
        icon = source.icon
        color = source.color
        // The icon and colour are copied through the setters first, and the remaining state is
        // then taken from the source.
        copyState(source)
    }
}

/*
 * Shows the watermark manager's image paths as a scrolling list of thumbnails that also accepts
 * dropped files. When the list is empty it shows instead an arrow, a hint and, if a setting
 * allows, a notice and a button for picking pictures. While the panel is displayable it listens to
 * the manager, and each insert, remove or clear event is applied to the item list. Dropped or
 * picked paths go back to the manager rather than into the list directly, so the list changes only
 * through those events or a full resync.
 */
package com.talsalia.vmark.controls

import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.dnd.DropTarget
import java.awt.event.HierarchyEvent
import java.awt.image.BufferedImage
import java.util.Vector
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.UIManager
import com.talsalia.vmark.watermark.ItemsChangedEvent
import com.talsalia.vmark.watermark.TaskEvent
import com.talsalia.vmark.watermark.WatermarkManager
import com.talsalia.vmark.watermark.WatermarkListener
import com.talsalia.vmark.MessageKey
import com.talsalia.vmark.Messages
import com.talsalia.vmark.Settings
import com.talsalia.vmark.imaging.BufferedImages

class ImageDropPanel(private val watermark: WatermarkManager) :
    VirtualScrollPanel<String>(PathImageLoader()),
    WatermarkListener,
    DragHandler {

    val arrow: BufferedImage
    var arrowIcon: JLabel
        private set
    var hint: JLabel
        private set
    /**
     * Stays null unless the select-pictures setting is on, which is why later uses go through safe
     * calls.
     */
    var photosNotice: JLabel? = null
        private set
    var selectImages: JButton? = null
        private set
    private var components: Vector<JComponent>
    /**
     * Guards registration with the manager so that repeated hierarchy events add or remove the
     * listener at most once.
     */
    private var isListener = false
    private val hotPainter: DropHotPainter

    init {
        // The arrow must be loaded before the icon label below is built from it.
        arrow = BufferedImages.loadImage(strings[8], strings[4])!!
        hotPainter = DropHotPainter(this)
        setOpaque(false)
        setDropTarget(DropTarget(this, DragHandlerAdapter(this)))
        provider.setFilter(this)
        // hover and press rings on the thumbnails
        setClickEnabled(true)
        setLayout(StackLayout(this))
        components = Vector()
        arrowIcon = JLabel(WatermarkIcon(this, arrow))
        arrowIcon.setPreferredSize(BufferedImages.size(arrow))
        add(arrowIcon)
        hint = JLabel(Messages.get(MessageKey.PICTURES_CONTROLLER_DRAG_YOUR_PHOTOS_HERE))
        hint.setFont(UIManager.getFont(strings[9]))
        hint.setForeground(UIManager.getColor(strings[6]))
        add(hint)
        if (Settings.selectPicturesEnabled) {
            val notice = Messages.get(MessageKey.PICTURES_CONTROLLER_PHOTOS_NOTICE)
            val select = Messages.get(MessageKey.PICTURES_CONTROLLER_SELECT_PICTURES)
            // The select text is put in place of the token held in strings[11] within the notice
            // text.
            val text = notice.replace(strings[11], select)
            val label = JLabel(text)
            label.setFont(UIManager.getFont(strings[1]))
            label.setForeground(UIManager.getColor(strings[6]))
            photosNotice = label
            add(photosNotice)
            selectImages = JButton(OpenImagesAction(this, Messages.get(MessageKey.PICTURES_CONTROLLER_SELECT_PICTURES)))
            add(selectImages)
        }
        // Each path is appended at the current end, so items keep the manager's order.
        for (path in watermark.imagePaths) {
            insertItem(items.size(), path)
        }
    }

    private val provider: PathImageLoader
        get() = dataSource as PathImageLoader

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        // Drawn after the superclass paint so the drop highlight sits on top of the thumbnails.
        hotPainter.paint(g as Graphics2D)
    }

    private fun syncItems() {
        // Overwrites slots in place with the manager's paths, then drops any leftover tail. Five
        // items and three paths leave index at 3, so slots 4 and then 3 are removed.
        var index = 0
        for (path in watermark.imagePaths) {
            items.set(index++, path)
        }
        for (i in items.size() - 1 downTo index) {
            items.removeItem(i)
        }
        onChanged()
    }

    private fun onChanged() {
        // The empty-state widgets are shown only when no items remain, and layout is redone
        // because their visibility changed.
        val visible = items.size() == 0
        arrowIcon.setVisible(visible)
        hint.setVisible(visible)
        photosNotice?.setVisible(visible)
        selectImages?.setVisible(visible)
        doLayout()
        repaint()
    }

    override fun onItemsChanged(e: ItemsChangedEvent) {
        when (e.kind) {
            1 -> for (r in e.layers) {
                insertItem(r.index, r.label)
            }

            // Walks the layers back to front, so when they come in ascending order, removing a
            // later index leaves earlier indices pointing at the same items.
            2 -> for (r in e.layers.reversed()) {
                removeItem(r.index)
            }

            3 -> clearItems()

            else -> {}
        }
        onChanged()
    }

    override fun onTaskChanged(e: TaskEvent) {
    }

    override fun hierarchyChanged(e: HierarchyEvent) {
        super.hierarchyChanged(e)
        if (isDisplayable()) {
            if (!isListener) {
                // Syncing before registering brings the list up to date for any changes made while
                // the panel was not listening.
                syncItems()
                watermark.addListener(this)
                isListener = true
            }
        } else if (isListener) {
            watermark.removeListener(this)
            isListener = false
        }
    }

    override fun setDropHot(value: Boolean) {
        hotPainter.setHot(value)
    }

    override fun addImages(files: Vector<String>) {
        // Only forwards the paths; the list gains them when the manager reports the insert.
        watermark.addPaths(files)
    }

    companion object {
        private val strings: Array<String> = decodeStrings()
        private var keys: IntArray? = null

        @JvmStatic
        fun getKeys(): IntArray? {
            return keys
        }

        // Each packed part starts with a chunk of known length; every further chunk is prefixed by its length
        private fun decodeStrings(): Array<String> {
            // Exactly twelve chunks must be produced, or the cast at the end leaves null entries.
            val result = arrayOfNulls<String>(12)
            var count = 0
            val parts = arrayOf("\u008d\u00be\u00fb\u0082\u0017m\u00bb\u008c\u0014\u00ad\u00be\u00fb\u0082\u001dc\u00bb\u008c\u00a0\u00ba\u009c\u0022v\u00bc\u008a\u00a9\u00d2\u009d#v\u000a\u009d\u00a4\u00e1\u009f/l\u00b4\u0080\u00a0\u00e7\u0008\u0099\u00a5\u00f7\u00868p\u00b0\u009a\u000e\u008d\u00be\u00fb\u0082`c\u00a7\u009b\u00a3\u00e3\u00dc=l\u00b2\u0004\u0081\u00a5\u00fa\u0086", "\u0086\u0095\u00d0\u00a96H\u0090\u00a7\u008b\u0091\u00b1\u000fG\u008a\u0084\u0088\u00cd\u00bc\u0001[\u0091\u00b7\u0089\u00db\u0006\u00ac\u0088\u00cb\u00b0\u0005L\u0006\u00ab\u008a\u00de\u00be\u0003Z\u0012\u0086\u0095\u00d0\u00a96H\u0090\u00a7\u008b\u0091\u00b1\u000fG\u008a\u0084\u0088\u00d1\u00ad\u0006\u00b1\u0082\u00d3\u00bc\u0005]\u0002\u00e7\u0094")
            val firstLengths = intArrayOf(8, 24)
            val keys = intArrayOf(232, 195)
            for (part in parts.indices) {
                val data = parts[part]
                var length = firstLengths[part]
                var position = 0
                while (true) {
                    result[count++] = decodeChunk(data.substring(position, position + length), keys[part])
                    position += length
                    if (position >= data.length) break
                    // The char after a chunk gives the next chunk's length. With a first length of
                    // 8, the chunk is read from 0 to 8, the length char is at 8, and the next
                    // chunk starts at 9.
                    length = data[position].toInt()
                    position++
                }
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun decodeChunk(chunk: String, key: Int): String {
            val chars = chunk.toCharArray()
            for (i in chars.indices) {
                // The mask cycles with the char index modulo 7, so index 9 uses 124. With key 232,
                // that char is XORed with 148.
                val mask = when (i % 7) {
                    0 -> 1
                    1 -> 36
                    2 -> 124
                    3 -> 26
                    4 -> 165
                    5 -> 234
                    else -> 61
                }
                chars[i] = (chars[i].toInt() xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}

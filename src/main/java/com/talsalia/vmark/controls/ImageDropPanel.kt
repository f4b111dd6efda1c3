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
import com.talsalia.vmark.watermark.WatermarkTask
import com.talsalia.vmark.watermark.WatermarkListener
import com.talsalia.vmark.ImageUtils
import com.talsalia.vmark.MessageKey
import com.talsalia.vmark.Messages
import com.talsalia.vmark.Settings

class ImageDropPanel(private val watermark: WatermarkTask) :
    VirtualScrollPanel<String>(ImageThumbnailProvider()),
    WatermarkListener,
    DragHandler {

    val arrow: BufferedImage
    var arrowIcon: JLabel
        private set
    var hint: JLabel
        private set
    var photosNotice: JLabel? = null
        private set
    var selectImages: JButton? = null
        private set
    private var components: Vector<JComponent>
    private var isListener = false
    private val hotPainter: DropHotPainter

    init {
        arrow = ImageUtils.load(strings[8], strings[4])!!
        hotPainter = DropHotPainter(this)
        setOpaque(false)
        setDropTarget(DropTarget(this, DragHandlerAdapter(this)))
        provider.setFilter(this)
        layout = StackLayout(this)
        components = Vector()
        arrowIcon = JLabel(WatermarkIcon(this, arrow))
        arrowIcon.setPreferredSize(ImageUtils.size(arrow))
        add(arrowIcon)
        hint = JLabel(Messages.get(MessageKey.PICTURES_CONTROLLER_DRAG_YOUR_PHOTOS_HERE))
        hint.setFont(UIManager.getFont(strings[9]))
        hint.setForeground(UIManager.getColor(strings[6]))
        add(hint)
        if (Settings.selectPicturesEnabled) {
            val notice = Messages.get(MessageKey.PICTURES_CONTROLLER_PHOTOS_NOTICE)
            val select = Messages.get(MessageKey.PICTURES_CONTROLLER_SELECT_PICTURES)
            val text = notice.replace(strings[11], select)
            val label = JLabel(text)
            label.setFont(UIManager.getFont(strings[1]))
            label.setForeground(UIManager.getColor(strings[6]))
            photosNotice = label
            add(photosNotice)
            selectImages = JButton(SelectAction(this, Messages.get(MessageKey.PICTURES_CONTROLLER_SELECT_PICTURES)))
            add(selectImages)
        }
        for (path in watermark.paths) {
            insertItem(model.size(), path)
        }
    }

    private val provider: ImageThumbnailProvider
        get() = loader as ImageThumbnailProvider

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        hotPainter.paint(g as Graphics2D)
    }

    private fun syncItems() {
        var index = 0
        for (path in watermark.paths) {
            model.set(index++, path)
        }
        for (i in model.size() - 1 downTo index) {
            model.remove(i)
        }
        onChanged()
    }

    private fun onChanged() {
        val visible = model.size() == 0
        arrowIcon.setVisible(visible)
        hint.setVisible(visible)
        photosNotice?.setVisible(visible)
        selectImages?.setVisible(visible)
        doLayout()
        repaint()
    }

    override fun changed(e: ItemsChangedEvent) {
        when (e.kind) {
            1 -> for (r in e.items) {
                insertItem(r.index, r.label)
            }

            2 -> for (r in e.items.reversed()) {
                removeItem(r.index)
            }

            3 -> clearItems()

            else -> {}
        }
        onChanged()
    }

    override fun watermarking(e: TaskEvent) {
    }

    override fun hierarchyChanged(e: HierarchyEvent) {
        if (isDisplayable()) {
            if (!isListener) {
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
        watermark.addPaths(files)
    }

    companion object {
        private val strings: Array<String> = decodeStrings()

        // Each packed part starts with a chunk of known length; every further chunk is prefixed by its length
        private fun decodeStrings(): Array<String> {
            val result = arrayOfNulls<String>(12)
            var count = 0
            val parts = arrayOf("", "")
            val firstLengths = intArrayOf(8, 109)
            val keys = intArrayOf(232, 195)
            for (part in parts.indices) {
                val data = parts[part]
                var length = firstLengths[part]
                var position = 0
                while (true) {
                    result[count++] = decodeChunk(data.substring(position, position + length), keys[part])
                    position += length
                    if (position >= data.length) break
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

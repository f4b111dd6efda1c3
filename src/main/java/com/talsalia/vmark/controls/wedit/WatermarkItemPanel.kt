package com.talsalia.vmark.controls.wedit

import com.talsalia.vmark.CustomButtonUI
import com.talsalia.vmark.MessageKey
import com.talsalia.vmark.Messages
import com.talsalia.vmark.PreviewPanel
import com.talsalia.vmark.controls.UiConstants
import com.talsalia.vmark.imaging.GeometryUtils
import com.talsalia.vmark.watermark.items.AwesomeIconWatermarkItem
import com.talsalia.vmark.watermark.items.GroupedWatermarkItem
import com.talsalia.vmark.watermark.items.ImageWatermarkItem
import com.talsalia.vmark.watermark.items.TextWatermarkItem
import com.talsalia.vmark.watermark.items.WatermarkItem

import java.awt.Color
import java.awt.Font
import java.awt.Graphics

import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.SwingConstants

import unnamed.CellConstraints
import unnamed.FieldBinder
import unnamed.FormLayout
import unnamed.RowBuilder

class WatermarkItemPanel(private val watermarkEdit: WatermarkEdit) : JPanel() {
    private val removeButton: JButton
    private val hintLabel: JTextArea
    private val orLabel: JLabel
    private val arrowIcon: ArrowIcon

    companion object {
        // per-position values mixed into the key while decoding the string table
        private val MASK = intArrayOf(169, 255, 146, 96, 71, 180, 86)

        private val STRINGS: Array<String> = Array(14) { "" }.also { table ->
            val next = decodeBlock("", 5, 202, table, 0)
            decodeBlock("", 30, 243, table, next)
        }

        // entries are stored back to back, each one after the first preceded by its length
        private fun decodeBlock(block: String, firstLength: Int, key: Int, out: Array<String>, start: Int): Int {
            var slot = start
            var length = firstLength
            var index = -1
            while (true) {
                index++
                val chars = block.substring(index, index + length).toCharArray()
                for (k in chars.indices) {
                    chars[k] = (chars[k].toInt() xor (key xor MASK[k % 7])).toChar()
                }
                out[slot++] = String(chars).intern()
                index += length
                if (index >= block.length) return slot
                length = block[index].toInt()
            }
        }
    }

    private val titleFont: Font by lazy { Font(Font.SANS_SERIF, Font.PLAIN, 14) }

    private val iconColor: Color by lazy { Color.GRAY }

    private var updateArrowIconOnPaint = false

    init {
        val layout = FormLayout(
            RowBuilder()
                .fill().wrapAfter(3)
                .gapX(UiConstants.MARGIN.toString())
                .gapY("")
                .insets(UiConstants.MARGIN.toString()),
            FieldBinder()
                .gap(UiConstants.COLUMN_GAP.toString())
                .size(STRINGS[5], 0)
                .size(STRINGS[3], 1)
                .grow(100.0f, 1)
        )
        setLayout(layout)
        setOpaque(true)
        this.ui = ItemPanelUI()

        removeButton = JButton(ToggleAction(this))
        removeButton.setUI(CustomButtonUI())

        val hintText = Messages.getString(MessageKey.WATERMARK_EDIT_ADD_ITEM)
        hintLabel = JTextArea(hintText)
        hintLabel.setFont(titleFont)
        hintLabel.setForeground(iconColor)
        hintLabel.setLineWrap(true)
        hintLabel.setWrapStyleWord(true)
        hintLabel.setOpaque(false)
        hintLabel.setHighlighter(null)
        hintLabel.setEditable(false)

        orLabel = JLabel(Messages.getString(MessageKey.OR))
        orLabel.setFont(titleFont)
        orLabel.setForeground(iconColor)
        orLabel.setOpaque(false)
        orLabel.setHorizontalTextPosition(SwingConstants.CENTER)

        arrowIcon = ArrowIcon()

        hideOptions()
    }

    fun showOptions(item: WatermarkItem) {
        val l = getLayout() as FormLayout
        l.setAxisConstraints(FieldBinder())

        removeAll()
        item.buildOptions(this, watermarkEdit)
        val key = if (item.getParentGroup() != null || item is GroupedWatermarkItem)
            MessageKey.EDIT_TEMPLATE_REMOVE_GROUP
        else if (item is TextWatermarkItem)
            MessageKey.EDIT_TEMPLATE_REMOVE_TEXT
        else if (item is ImageWatermarkItem || item is AwesomeIconWatermarkItem)
            MessageKey.EDIT_TEMPLATE_REMOVE_LOGO
        else
            MessageKey.EDIT_TEMPLATE_REMOVE_ALL
        val action = removeButton.getAction()
        action.putValue(STRINGS[1], Messages.getString(key))
        add(removeButton, CellConstraints().spanX(1).wrap().gapTop(UiConstants.GAP.toString()))
        validate()
    }

    fun hideOptions() {
        val selected = watermarkEdit.getSelectionModel().getSelectedItem()
        val key = if (selected == null)
            MessageKey.WATERMARK_EDIT_ADD_ITEM
        else if (selected.getParentGroup() != null || selected is GroupedWatermarkItem)
            MessageKey.WATERMARK_EDIT_CLICK_WATERMARK_GROUP
        else
            MessageKey.WATERMARK_EDIT_CLICK_WATERMARK_SINGLE

        hintLabel.selectAll()
        hintLabel.replaceSelection(Messages.getString(key))
        if (selected != null) {
            val bounds = watermarkEdit.getItemView(selected).getItemBounds()
            arrowIcon.pointTo(GeometryUtils.centerOf(bounds))
        } else {
            val preview = PreviewPanel.forComponent(this)
            if (preview != null && preview.getOutSample() != null) {
                val outSample = preview.getOutSample()
                val bounds = outSample.getBounds()
                val center = java.awt.Point(bounds.width / 2, bounds.height / 2)
                javax.swing.SwingUtilities.convertPointToScreen(center, outSample)
                javax.swing.SwingUtilities.convertPointFromScreen(center, watermarkEdit)
                arrowIcon.pointTo(center)
            } else {
                arrowIcon.pointTo(null as java.awt.Point?)
            }
        }

        updateArrowIconOnPaint = true
        removeAll()
        add(arrowIcon, CellConstraints().alignY(STRINGS[2]).wrapWithGap(UiConstants.MARGIN.toString()))
        add(hintLabel, CellConstraints().alignY(STRINGS[2]).growX().wrap())
        if (watermarkEdit.getWatermark().getItems().size <= 0) return

        (getLayout() as FormLayout).setAxisConstraints(
            FieldBinder().grow(100.0f, 0).grow(100.0f, 2).shrink(100.0f, 1)
        )
        removeButton.getAction().putValue(STRINGS[1], Messages.getString(MessageKey.EDIT_TEMPLATE_REMOVE_ALL))
        add(orLabel, CellConstraints().cell(2).alignX(STRINGS[8]).gapTop(UiConstants.GAP.toString()).wrap())
        add(removeButton, CellConstraints().cell(2).alignX(STRINGS[8]).alignY(STRINGS[4]).gapTop(UiConstants.GAP.toString()))
    }

    override fun paintComponent(graphics: Graphics?) {
        super.paintComponent(graphics)

        // the arrow target is recomputed once on the first paint after hideOptions
        if (!arrowIcon.isDisplayable || !updateArrowIconOnPaint) return
        updateArrowIconOnPaint = false

        val selected = watermarkEdit.getSelectionModel().getSelectedItem()
        if (selected != null) {
            val bounds = watermarkEdit.getItemView(selected).getItemBounds()
            arrowIcon.pointTo(GeometryUtils.centerOf(bounds))
        } else {
            val preview = PreviewPanel.forComponent(this)
            if (preview != null && preview.getOutSample() != null) {
                val outSample = preview.getOutSample()
                val bounds = outSample.getBounds()
                val center = java.awt.Point(bounds.width / 2, bounds.height / 2)
                javax.swing.SwingUtilities.convertPointToScreen(center, outSample)
                javax.swing.SwingUtilities.convertPointFromScreen(center, watermarkEdit)
                arrowIcon.pointTo(center)
            } else {
                arrowIcon.pointTo(null as java.awt.Point?)
            }
        }
    }

    fun getWe(): WatermarkEdit {
        return watermarkEdit
    }
}

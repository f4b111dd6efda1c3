/*
 * Side panel of the watermark editor that switches between two states. In the hint state an arrow
 * and a text point the user at the selected watermark item or at the badge area. In the options
 * state the chosen item adds its own controls, followed by a remove button. Construction ends in
 * hideOptions, and callers move between states through showOptions and hideOptions, each of which
 * clears the panel and rebuilds it. The arrow target set in hideOptions is computed again on the
 * next paint that can act on it.
 */
package com.talsalia.vmark.controls.wedit

import com.talsalia.vmark.LabelButtonUI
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
import java.awt.Point

import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.SwingConstants
import javax.swing.SwingUtilities

import net.miginfocom.layout.AC
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout

class WatermarkItemPanel(private val watermarkEdit: WatermarkEdit) : JPanel() {
    private val removeButton: JButton
    private val hintLabel: JTextArea
    private val orLabel: JLabel
    private val arrowIcon: PointerArrow

    companion object {
        // per-position values mixed into the key while decoding the string table
        private val MASK = intArrayOf(169, 255, 146, 96, 71, 180, 86)

        /**
         * Fourteen empty slots are filled by two decodeBlock calls, and the second starts at the
         * slot index the first returns, so the blocks fill the table one after another. Entries
         * are read by fixed index in the layout constraints below, so reordering the table changes
         * which constraint each call gets.
         */
        private val STRINGS: Array<String> = Array(14) { "" }.also { table ->
            val next = decodeBlock("\u0013T6\u00cf\u00e1\u0004-T5\u00cf\u0003\u0017Z(\u0007R\u0005b\u00da\u00ff\u001b\u00fa\u0006\u0000P6\u00de\u00e8\u000c\u0009S\u000fj\u009a\u00bdD\u00aeS\u0005\u0005\u000fT:\u00cf\u00e1\u0005\u0005\u005c=\u00c6\u00e9\u0006\u0000P6\u00de\u00e8\u000c", 5, 202, table, 0)
            decodeBlock("3x\u0004\u00fe\u0094(\u00d5.e\u000e\u00fd\u00c7g\u00d5;b\u0004\u00ff\u0094(\u00c3zx\u0009\u00f6\u0094\u0022\u00c13x\u00042e\u000f\u00e7\u0005;~\u0013\u00fc\u00c3\u00025~\u0006(i\u000c\u00fc\u00c2\u0022", 30, 243, table, next)
        }

        // entries are stored back to back, each one after the first preceded by its length
        private fun decodeBlock(block: String, firstLength: Int, key: Int, out: Array<String>, start: Int): Int {
            var slot = start
            var length = firstLength
            // index starts one before the block because the loop increments it first, which on
            // later rounds skips the length character. For firstLength 5, characters 0 to 4 form
            // the first entry and index then reaches 5. The character at 5 gives the next length,
            // and that entry starts at 6.
            var index = -1
            while (true) {
                index++
                val chars = block.substring(index, index + length).toCharArray()
                for (k in chars.indices) {
                    // Each character is XORed with the key and with the mask value for its
                    // position within the entry, so k restarts at 0 for every entry and the mask
                    // repeats every seven characters.
                    chars[k] = (chars[k].toInt() xor (key xor MASK[k % 7])).toChar()
                }
                out[slot++] = String(chars).intern()
                index += length
                // Returns the next free slot once the cursor reaches the end of the block.
                if (index >= block.length) return slot
                length = block[index].toInt()
            }
        }
    }

    /**
     * titleFont, iconColor and updateArrowIconOnPaint must stay declared above init. Kotlin runs
     * initializers in declaration order, and init and the hideOptions call inside it use them.
     */
    private val titleFont: Font by lazy { Font(Font.SANS_SERIF, Font.PLAIN, 14) }

    private val iconColor: Color by lazy { Color.GRAY }

    /**
     * Set by hideOptions and cleared by the first paintComponent that finds the arrow displayable.
     */
    private var updateArrowIconOnPaint = false

    // the item whose options are shown, null while the hint is shown
    var editedItem: WatermarkItem? = null
        private set

    init {
        val layout = MigLayout(
            LC()
                .fill().wrapAfter(3).hideMode(3)
                .gridGapX(UiConstants.padding.toString())
                .gridGapY("rel")
                .insets(UiConstants.padding.toString()),
            AC()
                .gap(UiConstants.gap.toString())
                .size(STRINGS[5], 0)
                .size(STRINGS[3], 1)
                .grow(100.0f, 1)
        )
        // The widths of columns 0 and 1 come from the decoded table, and showOptions and
        // hideOptions later replace these column constraints.
        setLayout(layout)
        setOpaque(true)
        setUI(LeftBorderPanelUI())

        // The button's action receives this panel, and its label is set later through putValue on
        // that action.
        removeButton = JButton(ToggleAction(this))
        removeButton.setUI(LabelButtonUI())

        val hintText = Messages.get(MessageKey.WATERMARK_EDIT_ADD_ITEM)
        hintLabel = JTextArea(hintText)
        hintLabel.setFont(titleFont)
        hintLabel.setForeground(iconColor)
        hintLabel.setLineWrap(true)
        hintLabel.setWrapStyleWord(true)
        hintLabel.setOpaque(false)
        hintLabel.setHighlighter(null)
        hintLabel.setEditable(false)

        orLabel = JLabel(Messages.get(MessageKey.OR))
        orLabel.setFont(titleFont)
        orLabel.setForeground(iconColor)
        orLabel.setOpaque(false)
        orLabel.setHorizontalTextPosition(SwingConstants.CENTER)

        arrowIcon = PointerArrow()

        // Builds the initial hint state, so every field it touches has to be assigned above this
        // call.
        hideOptions()
    }

    fun showOptions(item: WatermarkItem) {
        val l = getLayout() as MigLayout
        // Resets the grow and shrink column constraints that hideOptions may have set, so the
        // item's controls start from default columns.
        l.setColumnConstraints(AC())

        removeAll()
        editedItem = item
        // The item adds its own components before the remove button, so the button ends up after
        // them.
        item.addControls(this, watermarkEdit)
        // The checks run in order. An item inside a group, or one that is a group, gets the group
        // label even when it is also text or an image. Types matched by none of the checks fall to
        // the remove-all label.
        val key = if (item.getParentGroup() != null || item is GroupedWatermarkItem)
            MessageKey.EDIT_TEMPLATE_REMOVE_GROUP
        else if (item is TextWatermarkItem)
            MessageKey.EDIT_TEMPLATE_REMOVE_TEXT
        else if (item is ImageWatermarkItem || item is AwesomeIconWatermarkItem)
            MessageKey.EDIT_TEMPLATE_REMOVE_LOGO
        else
            MessageKey.EDIT_TEMPLATE_REMOVE_ALL
        val action = removeButton.getAction()
        action.putValue(STRINGS[1], Messages.get(key))
        add(removeButton, CC().spanX(1).wrap().gapTop(UiConstants.gap.toString()))
        // validate lays out the new children right away after removeAll and add.
        validate()
    }

    fun hideOptions() {
        editedItem = null
        val selected = watermarkEdit.model.getSelectedItem()
        val key = if (selected == null)
            MessageKey.WATERMARK_EDIT_ADD_ITEM
        else if (selected.getParentGroup() != null || selected is GroupedWatermarkItem)
            MessageKey.WATERMARK_EDIT_CLICK_WATERMARK_GROUP
        else
            MessageKey.WATERMARK_EDIT_CLICK_WATERMARK_SINGLE

        // selectAll plus replaceSelection swaps the whole text of the non-editable area.
        hintLabel.selectAll()
        hintLabel.replaceSelection(Messages.get(key))
        if (selected != null) {
            val bounds = watermarkEdit.getItemView(selected).bounds
            arrowIcon.pointsTo = GeometryUtils.centerPoint(bounds)
        } else {
            // With no selection the arrow targets the badge panel centre. A 200 by 100 badge, for
            // example, gives (100, 50) in its own coordinates, which is carried through screen
            // coordinates into watermarkEdit's space.
            val preview = PreviewPanel.forComponent(this)
            if (preview != null && preview.getBadgePanel() != null) {
                val badgePanel = preview.getBadgePanel()
                val bounds = badgePanel.getBounds()
                val center = Point(bounds.width / 2, bounds.height / 2)
                SwingUtilities.convertPointToScreen(center, badgePanel)
                SwingUtilities.convertPointFromScreen(center, watermarkEdit)
                arrowIcon.pointsTo = center
            } else {
                arrowIcon.pointsTo = null
            }
        }

        updateArrowIconOnPaint = true
        removeAll()
        add(arrowIcon, CC().alignY(STRINGS[2]).wrap(UiConstants.padding.toString()))
        // a wrapping text area prefers the width it was last given, which would push "Remove all" out of the panel
        hintLabel.setSize(0, 0)
        add(hintLabel, CC().alignY(STRINGS[2]).growX().wrap())
        // With no watermark items the panel shows only the arrow and the hint, and the remove-all
        // controls are skipped.
        if (watermarkEdit.getWatermark().getItems().size <= 0) return

        (getLayout() as MigLayout).setColumnConstraints(
            AC().grow(100.0f, 0).grow(100.0f, 2).shrink(100.0f, 1)
        )
        removeButton.getAction().putValue(STRINGS[1], Messages.get(MessageKey.EDIT_TEMPLATE_REMOVE_ALL))
        add(orLabel, CC().cell(2).alignX(STRINGS[8]).gapTop(UiConstants.gap.toString()).wrap())
        add(removeButton, CC().cell(2).alignX(STRINGS[8]).alignY(STRINGS[4]).gapTop(UiConstants.gap.toString()))
    }

    override fun paintComponent(graphics: Graphics?) {
        // super paints the opaque background before the arrow target is checked.
        super.paintComponent(graphics)

        // the arrow target is recomputed once on the first paint after hideOptions
        if (!arrowIcon.isDisplayable || !updateArrowIconOnPaint) return
        updateArrowIconOnPaint = false

        // Same target choice as in hideOptions, repeated now that the arrow is displayable.
        val selected = watermarkEdit.model.getSelectedItem()
        if (selected != null) {
            val bounds = watermarkEdit.getItemView(selected).bounds
            arrowIcon.pointsTo = GeometryUtils.centerPoint(bounds)
        } else {
            val preview = PreviewPanel.forComponent(this)
            if (preview != null && preview.getBadgePanel() != null) {
                val badgePanel = preview.getBadgePanel()
                val bounds = badgePanel.getBounds()
                val center = Point(bounds.width / 2, bounds.height / 2)
                SwingUtilities.convertPointToScreen(center, badgePanel)
                SwingUtilities.convertPointFromScreen(center, watermarkEdit)
                arrowIcon.pointsTo = center
            } else {
                arrowIcon.pointsTo = null
            }
        }
    }

    /**
     * Exposes the editor passed to the constructor.
     */
    fun getWatermarkEdit(): WatermarkEdit {
        return watermarkEdit
    }
}

package com.talsalia.vmark.controls.fontthumblist

import com.talsalia.vmark.Edition
import com.talsalia.vmark.Messages
import com.talsalia.vmark.MessageKey
import com.talsalia.vmark.UpgradeDialog
import com.talsalia.vmark.controls.UiConstants
import com.talsalia.vmark.controls.VirtualScrollPanel
import com.talsalia.vmark.watermark.items.TextWatermarkItem
import com.talsalia.vmark.RenamePattern
import java.awt.Rectangle
import java.awt.event.MouseEvent
import java.util.concurrent.TimeUnit

/**
 * Font thumbnail list; a style selector is shown over the selected cell
 * when the font has more than one style.
 */
class FontThumbCell : VirtualScrollPanel<FontDescriptor>(FontThumbFactory()), FontSelectionListener {

    val selector: FontThumbnailStrip
    val styleIndex: Int get() = selector.selectedIndex
    val descriptor: FontDescriptor? get() = items.getSelectedItem()

    private var selectorAnimator: j.f? = null

    init {
        (cellFactory as FontThumbFactory).setOwner(this)
        setLayout(ThumbLayout(this))
        getLayout().setMinGap(UiConstants.smallGap)
        setClickEnabled(true)
        setHoverEnabled(false)
        setScrollUI(CircleListUI())

        selector = FontThumbnailStrip(this)
        add(selector)
        setBackground(UiConstants.backgroundColor)
        items.setCellWidth(RenamePattern.scale(90))

        val fonts = FontDescriptor.allFonts()
        for (i in fonts.indices) insertItem(i, fonts[i])
        items.setSelected(FontDescriptor.forFont(TextWatermarkItem.defaultFont))
    }

    override fun mousePressed(e: MouseEvent) {
        super.mousePressed(e)
        hideStyleSelector()
    }

    override fun mouseClicked(e: MouseEvent) {
        val layout = getLayout()
        val cell = layout.getCellFromPt(e.getPoint())
        if (cell >= 0 && cell < items.size()) {
            val fontDescriptor = items.get(cell).getData()
            val edition = fontDescriptor.edition
            // Fonts of an unavailable edition open the upgrade dialog instead of being selected
            if (Edition.isLocked(edition) && Edition.canUpgrade()) {
                UpgradeDialog.show(this, edition, Messages.get(MessageKey.UPGRADE_DIALOG_FONT))
                return
            }
        }
        super.mouseClicked(e)
    }

    override fun onFontChanged() {
        updateStrip()
    }

    override fun onCleared() {
        hideStyleSelector()
    }

    override fun notifyItemSelected(cellIndex: Int) {
        super.notifyItemSelected(cellIndex)

        val descriptor = items.getSelectedItem()
        if (descriptor!!.styles.size > 1) {
            val cellBounds = getLayout().getCellBounds(cellIndex)
            showStyleSelector(descriptor, cellBounds)
        } else {
            hideStyleSelector()
        }
    }

    private fun showStyleSelector(descriptor: FontDescriptor?, bounds: Rectangle?) {
        selector.setFontDescriptor(descriptor)
        selector.setBounds(bounds)

        if (selectorAnimator != null && selectorAnimator!!.c()) {
            selectorAnimator!!.e()
        }

        if (!isDisplayable()) {
            selector.setAlpha(255)
            return
        }

        // Fade the selector in from its current alpha
        val startAlpha = selector.getAlpha()
        selectorAnimator = j.k()
            .a(100L, TimeUnit.MILLISECONDS)
            .a(j.a.FORWARD)
            .a(f.a(0.7, 0.3))
            .a(1L)
            .a(FontScrollAnimation(this, startAlpha, 255))
            .a()
        selectorAnimator!!.b()
    }

    internal fun hideStyleSelector() {
        if (selectorAnimator != null && selectorAnimator!!.c()) {
            selectorAnimator!!.e()
        }
        selector.setAlpha(0)
        selector.setFontDescriptor(null as FontDescriptor?)
    }
}

/*
 * Shows a scrollable grid of font thumbnails, filled from FontDescriptor.getFonts() with the
 * default text font selected at start. When a selected font has more than one style, a style strip
 * is placed over its cell and faded in, and any mouse press hides the strip. Releasing the mouse
 * on a locked font opens the upgrade dialog and skips the normal release handling. updateStrip
 * sends the selected family and the strip's style index to the target text item.
 */
package com.talsalia.vmark.controls.fontthumblist

import com.talsalia.vmark.FontLicense
import com.talsalia.vmark.Messages
import com.talsalia.vmark.MessageKey
import com.talsalia.vmark.UpgradeDialog
import com.talsalia.vmark.controls.ThumbGridLayout
import com.talsalia.vmark.controls.UiConstants
import com.talsalia.vmark.controls.VirtualScrollPanel
import com.talsalia.vmark.watermark.items.TextWatermarkItem
import com.talsalia.vmark.UiScale
import java.awt.Dimension
import java.awt.Rectangle
import java.awt.event.MouseEvent
import java.util.concurrent.TimeUnit
import org.jdesktop.core.animation.timing.Animator
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator

/**
 * Font thumbnail list; a style selector is shown over the selected cell
 * when the font has more than one style.
 */
class FontThumbCell : VirtualScrollPanel<FontDescriptor>(FontThumbFactory()), FontSelectionListener {

    val selector: FontThumbnailStrip
    val styleIndex: Int get() = selector.styleIndex
    val descriptor: FontDescriptor? get() = items.getSelectedItem()

    /**
     * Stays null until the first fade-in, and each later show replaces it.
     */
    private var selectorAnimator: Animator? = null

    // the text item that gets the family and style chosen here
    internal var target: TextWatermarkItem? = null

    init {
        (dataSource as FontThumbFactory).setOwner(this)
        setLayout(ThumbGridLayout(this))
        getLayout().setMinGap(UiConstants.smallGap)
        setKeepSelection(true)
        setHoverEnabled(false)
        setScrollUI(FontThumbnailList())

        selector = FontThumbnailStrip(this)
        add(selector)
        setBackground(UiConstants.backgroundColor)
        items.setCellWidth(UiScale.scale(90))

        val fonts = FontDescriptor.getFonts()
        for (i in fonts.indices) insertItem(i, fonts[i])
        items.setSelectedItem(FontDescriptor.find(TextWatermarkItem.defaultFontName))
    }

    // a few rows of fonts; the rest scrolls
    override fun getPreferredSize(): Dimension =
        if (isPreferredSizeSet) super.getPreferredSize() else Dimension(UiConstants.panelWidth, UiScale.scale(240))

    override fun mousePressed(e: MouseEvent) {
        super.mousePressed(e)
        // Any press hides the strip, and a selection made by the same click shows it again through
        // notifyItemSelected.
        hideStyleSelector()
    }

    override fun mouseReleased(e: MouseEvent) {
        val layout = getLayout()
        val cell = layout.getCellFromPt(e.getPoint())
        // Points outside every cell, or past the last item, skip the edition check and go straight
        // to the default release handling.
        if (cell >= 0 && cell < items.size()) {
            val fontDescriptor = items.getItem(cell).value
            val edition = fontDescriptor.edition
            // Fonts of an unavailable edition open the upgrade dialog instead of being selected
            if (FontLicense.isLocked(edition) && FontLicense.canUpgrade()) {
                UpgradeDialog.show(this, edition, Messages.get(MessageKey.UPGRADE_DIALOG_FONT))
                return
            }
        }
        super.mouseReleased(e)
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
        // Assumes a selection exists once a cell is reported as selected; a font with only one
        // style gets no strip.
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

        // Stopping any fade still running keeps two animators from setting the alpha at the same
        // time.
        if (selectorAnimator != null && selectorAnimator!!.isRunning()) {
            selectorAnimator!!.stop()
        }

        // A component that is not displayable cannot animate, so the strip is set to fully opaque
        // at once.
        if (!isDisplayable()) {
            selector.setAlpha(255)
            return
        }

        // Fade the selector in from its current alpha
        val startAlpha = selector.getAlpha()
        selectorAnimator = Animator.Builder()
            .setDuration(100L, TimeUnit.MILLISECONDS)
            .setStartDirection(Animator.Direction.FORWARD)
            .setInterpolator(AccelerationInterpolator(0.7, 0.3))
            .setRepeatCount(1L)
            .addTarget(FontScrollAnimation(this, startAlpha, 255))
            .build()
        selectorAnimator!!.start()
    }

    // hands the chosen family and the style under the mouse in the strip to the item
    internal fun updateStrip() {
        // If nothing is selected, nothing is sent to the target.
        val font = descriptor ?: return
        target?.setFontSelection(FontSelection(font, styleIndex))
    }

    internal fun hideStyleSelector() {
        if (selectorAnimator != null && selectorAnimator!!.isRunning()) {
            selectorAnimator!!.stop()
        }
        // Resetting the alpha to 0 makes the next show fade in from fully transparent.
        selector.setAlpha(0)
        selector.setFontDescriptor(null)
    }
}

/*
 * Draws a watermark item with a wavy distortion by rendering it into a padded offscreen bitmap,
 * then shifting each row sideways and each column up or down by smoothed random noise. getImage
 * reports the size enlarged by that padding. paint builds the distorted bitmap or reuses the
 * cached one, then draws it offset by the padding. prepare releases the cached bitmap, and dispose
 * only marks it stale. Externalization stores a version number followed by maxShift.
 */
package com.talsalia.vmark.watermark.items

import com.dravevex.BitmapUtils
import com.talsalia.vmark.Settings
import com.talsalia.vmark.UiScale
import com.talsalia.vmark.imaging.GeometryUtils
import com.talsalia.vmark.imaging.ImageSize
import com.talsalia.vmark.util.AwesomeIcon
import com.talsalia.vmark.util.renderAwesomeIcon
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.io.Externalizable
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput
import java.util.Random
import javax.swing.UIManager
import kotlin.math.ceil
import kotlin.math.max

/**
 * maxShift is a fraction of the item's shorter side; with the default 0.03 and a shorter side of
 * 100, the margin is 3 pixels on each edge.
 */
class WarpFilter(private var maxShift: Double = 0.03) : WatermarkRenderer(), Externalizable {

    /**
     * Cached distorted bitmap, the scale it was rendered at, and whether it may be reused.
     */
    private var renderedFilter: BufferedImage? = null
    private var renderScale: Double = 0.0
    private var isValid: Boolean = false

    override fun getLayerCount(): Int {
        return 1
    }

    override fun getImage(item: WatermarkItem): ImageSize {
        // A cached bitmap already includes the margin, so its size is reported directly.
        if (isValid) {
            return ImageSize(renderedFilter!!.width, renderedFilter!!.height)
        }

        val imageSize = super.getImage(item)
        // Otherwise the margin is added on both sides; a shorter side of 100 gives 3, so width and
        // height each grow by 6.
        val maxShiftSize = GeometryUtils.shorterSide(imageSize) * maxShift
        imageSize.width += 2 * maxShiftSize
        imageSize.height += 2 * maxShiftSize

        return imageSize
    }

    override fun paint(g: Graphics2D, item: WatermarkItem, imageSize: Dimension, isPreview: Boolean) {
        val bounds = item.getBounds(imageSize)
        val shift = Math.round(GeometryUtils.shorterSideOf(bounds) * maxShift).toInt()
        var scale = 1.0
        var width = bounds.width
        var height = bounds.height
        if ((isPreview && UiScale.enabled && Settings.scalePreview)) {
            width *= UiScale.factor.toDouble()
            height *= UiScale.factor.toDouble()
            scale *= UiScale.factor.toDouble()
        }

        // Items 3 pixels or smaller in either scaled dimension are not drawn.
        if (width <= 3 || height <= 3) return

        // cache
        if (!(isValid && isPreview && Math.abs(scale - renderScale) < 0.001)) {
            val newWidth = ceil(width).toInt() + shift * 2
            val newHeight = ceil(height).toInt() + shift * 2
            // create result image
            if (renderedFilter == null || renderedFilter!!.width != newWidth || renderedFilter!!.height != newHeight) {
                if (renderedFilter != null)
                    renderedFilter!!.flush()
                renderedFilter = BitmapUtils.createImage(newWidth, newHeight, 32)
            } else {
                BitmapUtils.clearImage(renderedFilter)
            }
            // render item
            val renderedItem = BitmapUtils.createImage(newWidth, newHeight, 32)
            val renderedG = renderedItem.graphics as Graphics2D
            renderScale = scale
            val renderedTransform = AffineTransform.getScaleInstance(renderScale, renderScale)
            // Places the item's bounds origin at (shift, shift) inside the padded bitmap.
            renderedTransform.translate(-bounds.x + shift, -bounds.y + shift)
            renderedG.transform = renderedTransform
            val old = item.opacity
            // The item is rendered fully opaque, and its opacity is restored right after.
            item.opacity = 255
            item.render(renderedG, imageSize, true)
            item.opacity = old
            renderedG.dispose()

            // create displacements
            val noiseLength = max(newWidth, newHeight)
            val noise = ByteArray(noiseLength)
            val rnd = Random()
            rnd.nextBytes(noise)
            val xDisp = ByteArray(newHeight)
            // The result is clamped to at least 1 so the divisions below never divide by zero.
            val maxXDisp = max(1, ExportTask.smooth(noise, xDisp, shift * 3))
            rnd.nextBytes(noise)
            val yDisp = ByteArray(newWidth)
            val maxYDisp = max(1, ExportTask.smooth(noise, yDisp, shift * 3))

            val g2 = renderedFilter!!.graphics as Graphics2D
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)

            for (y in 0 until newHeight) {
                // Row y moves by shift * xDisp[y] / maxXDisp; with shift 3, xDisp 20 and maxXDisp
                // 40 that is 1.5 pixels, and bilinear interpolation handles the fraction.
                val xTransform = AffineTransform.getTranslateInstance(shift * xDisp[y] / maxXDisp.toDouble(), y.toDouble())
                g2.transform = xTransform
                g2.drawImage(renderedItem, 0, 0, newWidth, 1, 0, y, newWidth, y + 1, null)
            }

            // The row-warped result becomes the source for the column pass, and the target is
            // cleared.
            BitmapUtils.copyImage(renderedFilter, renderedItem)
            BitmapUtils.clearImage(renderedFilter)

            for (x in 0 until newWidth) {
                val yTransform = AffineTransform.getTranslateInstance(x.toDouble(), shift * yDisp[x] / maxYDisp.toDouble())
                g2.transform = yTransform
                g2.drawImage(renderedItem, 0, 0, 1, newHeight, x, 0, x + 1, newHeight, null)
            }
            g2.dispose()
            renderedItem.flush()

            // The cache is marked valid only after both passes finish.
            isValid = true
        }

        // Moves back by the margin so the distorted image surrounds the original bounds.
        g.translate(bounds.x - shift, bounds.y - shift)
        drawScaled(g, item, renderedFilter, renderScale, isPreview)
    }

    override fun prepare() {
        if (renderedFilter != null) {
            renderedFilter!!.flush()
            renderedFilter = null
        }
        isValid = false
    }

    /**
     * Keeps the bitmap so a later paint at the same size can reuse it.
     */
    override fun dispose() {
        isValid = false
    }

    override fun renderPreview(size: Int): BufferedImage {
        val img = BitmapUtils.createImage(size, size, 32)

        val border = javax.swing.UIManager.getInt(strings[3])
        val icon = AwesomeIcon.Asterisk.value
        // With size 100 and border 10, the icon is 80 * 7 / 10 = 56 pixels.
        renderAwesomeIcon(img, icon, (size - 2 * border) * 7 / 10, Color.white)
        return img
    }

    override fun equals(other: Any?): Boolean {
        // Equality and hash depend only on maxShift, not on cached state.
        if (other !is WarpFilter) return false

        return other.maxShift == this.maxShift
    }

    override fun hashCode(): Int {
        return maxShift.hashCode()
    }

    override fun clone(): WatermarkRenderer {
        // The copy starts with an empty cache.
        return WarpFilter(maxShift)
    }

    @Throws(IOException::class)
    override fun readExternal(`in`: ObjectInput) {
        val version = `in`.readInt()

        // Version 1 reads maxShift; any other version resets it to 0.03 without reading more.
        when (version) {
            1 -> maxShift = `in`.readDouble()
            else -> maxShift = 0.03
        }
    }

    @Throws(IOException::class)
    override fun writeExternal(out: ObjectOutput) {
        // Must match the order that readExternal expects.
        val version = 1
        out.writeInt(version)
        out.writeDouble(maxShift)
    }

    companion object {
        private val strings = arrayOf("", "", "", "EffectPreview.margin")

        private const val serialVersionUID = -6218909870987209974L
    }
}

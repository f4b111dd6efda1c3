/*
 * Renders a watermark item as a tinted glow around its edges. paint draws the item at full opacity
 * into a cached ARGB buffer with a border, turns its alpha channel into an edge map, blurs that
 * map, and rewrites every pixel as the configured color with the blurred value as alpha. paint and
 * getImage share the buffer, its scale and the isValid flag, and once paint has run, getImage
 * reports the cached buffer's size in item units. prepare and dispose both clear the flag so the
 * next paint renders again, but only prepare also releases the buffer. Serialization stores just a
 * version tag and the color.
 */
package com.talsalia.vmark.watermark.items

import com.dravevex.BitmapUtils
import com.talsalia.vmark.Settings
import com.talsalia.vmark.UiScale
import com.talsalia.vmark.imaging.ImageSize
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics2D
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.awt.image.DataBufferInt
import java.io.Externalizable
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Glass filter implementation, with configurable color value
 */
class GlassFilter(private var color: Int) : WatermarkRenderer(), Externalizable {
    /**
     * Set only after a full render; while it is true, paint and getImage reuse renderedFilter and
     * renderScale.
     */
    private var isValid = false
    private var renderedFilter: BufferedImage? = null
    private var renderScale = 0.0

    /**
     * Constructor from a Color; the alpha channel is dropped
     */
    constructor(color: Color) : this(color.rgb.and(0xFFFFFF))

    /**
     * Default constructor needed for serialization
     */
    constructor() : this(Color.white)

    override fun getLayerCount(): Int = 1

    override fun getImage(item: WatermarkItem): ImageSize {
        if (isValid) {
            // Dividing by renderScale turns buffer pixels back into item units, so the reported
            // size includes the border.
            return ImageSize(renderedFilter!!.width / renderScale, renderedFilter!!.height / renderScale)
        }

        val s = super.getImage(item)
        val scale = 1.0
        var w = scale * s.width
        var h = scale * s.height
        // Add some extra on each side
        val extra = max(1, Math.round(min(w, h) / 100).toInt())
        // Example: a 400x250 size gives round(2.5)=3, so each side grows by 3, plus one pixel,
        // giving 407x257.
        w = ceil(w) + (extra.toDouble() * 2) + 1.0
        h = ceil(h) + (extra.toDouble() * 2) + 1.0
        s.width = w
        s.height = h
        return s
    }

    override fun paint(g: Graphics2D, item: WatermarkItem, imageSize: Dimension, onScreen: Boolean) {
        val bounds = item.getBounds(imageSize)
        var scale = 1.0
        var w = scale * bounds.width
        var h = scale * bounds.height
        // Screen UI scaling enlarges the buffer so the glow stays sharp, and renderScale records
        // the factor for the later draw.
        if (onScreen && UiScale.enabled && Settings.scaleOnScreen) {
            w *= UiScale.factor
            h *= UiScale.factor
            scale *= UiScale.factor
        }
        if (w <= 3 || h <= 3) {
            return  // Don't draw it if it's too small anyway!
        }

        // Always at least 1px on each side
        val extra = max(1, Math.round(min(w, h) / 100).toInt())
        // A change in scale of 0.001 or more invalidates the cache, since the buffer size and the
        // transform both depend on it.
        var doRender = !isValid || abs(scale - renderScale) >= 0.001

        if (doRender) {
            // Recalculate the buffer size for the max size we could require
            val rw: Int = ceil(w).toInt() + (extra * 2) + 1
            val rh: Int = ceil(h).toInt() + (extra * 2) + 1

            // Render the item to a temp buffer
            if (renderedFilter == null || renderedFilter!!.width != rw || renderedFilter!!.height != rh) {
                renderedFilter?.flush()
                renderedFilter = BitmapUtils.createImage(rw, rh, 32)
            } else {
                BitmapUtils.clearImage(renderedFilter)
            }

            val g2 = renderedFilter!!.graphics as Graphics2D

            renderScale = scale
            val transform = AffineTransform.getScaleInstance(renderScale, renderScale)
            // The translation is applied before the scaling, so extra/scale in item units puts the
            // bounds origin exactly extra pixels in from the buffer's corner.
            transform.translate(-bounds.x + extra / scale, -bounds.y + extra / scale)
            g2.transform = transform

            val opacity = item.opacity
            // Opacity is forced to 255 so the edge map sees full alpha, and it is restored
            // afterwards so the item itself is left unchanged.
            item.opacity = 255
            item.render(g2, imageSize, true)
            item.opacity = opacity

            g2.dispose()

            // Edge map: each pixel's alpha averaged with the inverted alpha of the pixel
            // one row and one column back; flat areas (127) become 0
            val edgeMap = ShortArray(rw * rh)
            var pixelIndex: Int
            var i: Short
            // An offset of rw+1 reaches the pixel one row up and one column left. Example: an own
            // alpha of 255 over a back alpha of 0 gives (255+255)/2=255, while equal alphas a give
            // (a+255-a)/2=127, which the check below clears.
            val rowStride: Int = rw + 1
            var pixels = BitmapUtils.stealIntData(renderedFilter!!.raster.dataBuffer as DataBufferInt)
            pixelIndex = 0
            while (pixelIndex < edgeMap.size) {
                var value: Int
                if (pixelIndex - rowStride >= 0) {
                    i = 255.toShort()
                    val ownAlpha = (pixels[pixelIndex] shr 24) and 255
                    val backAlphaInverted = i - ((pixels[pixelIndex - rowStride] shr 24) and 255)
                    value = (ownAlpha + (backAlphaInverted and 255)) / 2
                } else {
                    // Pixels in the first row plus one have no back neighbour, so a transparent
                    // one gives 127 and becomes 0.
                    value = ((pixels[pixelIndex] shr 24) + 127) and 255
                }
                if (value == 127) {
                    edgeMap[pixelIndex] = 0
                } else {
                    edgeMap[pixelIndex] = value.toShort()
                }
                pixelIndex++
            }

            val distances = ShortArray(rw * rh)

            // Spread the edge map over the border width
            BoxBlurKt.boxBlur(edgeMap, distances, rw, rh, extra)
            val maxDistance: Int = max(1, distances.maxOrNull()!!.toInt())  // Largest value, used to normalize the alpha; never 0
            pixels = BitmapUtils.stealIntData(renderedFilter!!.raster.dataBuffer as DataBufferInt)
            pixelIndex = 0
            while (pixelIndex < edgeMap.size) {
                // Normalizes so the strongest blurred value becomes alpha 255; a value half the
                // maximum gives about 127.
                val b = (255.toShort() * distances[pixelIndex]) / maxDistance
                // The color's bits are ORed beneath the computed alpha, so every pixel shares one
                // tint.
                pixels[pixelIndex] = (b shl 24) or color
                pixelIndex++
            }
            // The raster's int array was written directly, so the image is flagged as changed
            // before it is drawn.
            BitmapUtils.markDirty(renderedFilter!!.raster.dataBuffer as DataBufferInt)

            // Cache this filter :)
            isValid = true
        }

        // Draw the image directly to the graphics, but offset it so that it has a border
        g.translate(bounds.getX() - extra / renderScale, bounds.getY() - extra / renderScale)
        // The translate before this call moved the origin extra/renderScale item units up and left
        // of the bounds, which matches the border padding in the buffer.
        drawScaled(g, item, renderedFilter, renderScale, onScreen)
    }

    /**
     * Releases the buffer entirely, unlike dispose, and makes the next paint render afresh.
     */
    override fun prepare() {
        if (renderedFilter != null) {
            renderedFilter!!.flush()
            renderedFilter = null
        }
        isValid = false
    }

    /**
     * Keeps the buffer so that a later render of the same size can clear and reuse it.
     */
    override fun dispose() {
        isValid = false
    }

    /**
     * Equality and hashCode both depend only on color, so cached render state never affects
     * comparisons.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            other !is GlassFilter -> false
            other.color != color -> false
            else -> true
        }
    }

    override fun clone(): WatermarkRenderer {
        return GlassFilter(color)
    }

    override fun hashCode(): Int {
        return color
    }

    @Throws(IOException::class)
    override fun readExternal(input: ObjectInput) {
        // A leading version tag of 1 means a color follows, and any other tag falls back to white
        // without reading further.
        when (input.readInt()) {
            1 -> color = input.readInt()
            else -> color = Color.white.rgb
        }
    }

    @Throws(IOException::class)
    override fun writeExternal(output: ObjectOutput) {
        // Only the color is written, so the cache is rebuilt on the first paint after reading.
        output.writeInt(1)
        output.writeInt(color)
    }

    companion object {
        private const val serialVersionUID: Long = 3306264796661435529L
    }
}

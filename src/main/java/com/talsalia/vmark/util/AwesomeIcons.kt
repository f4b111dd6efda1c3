package com.talsalia.vmark.util

import com.dravevex.BitmapUtils
import com.talsalia.vmark.Notifier
import com.talsalia.vmark.imaging.BufferedImages
import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.font.FontRenderContext
import java.awt.font.TextLayout
import java.awt.image.BufferedImage
import kotlin.math.ceil

// Embedded string table: two length-prefixed blocks, each character masked with a seed and a 7-entry key.
private val strings: Array<String> =
    unpackStrings(" \u00de\u009dF?m\u00d8(\u00ca\u009c\u0008vg\u008a(\u00d3\u00d2]ql\u00d29\u00d8\u0091\u005czm\u008a:\u00c9\u0093\u005cz", 33, 226, intArrayOf(171, 95, 16, 202, 253, 235, 72)) +
        unpackStrings("\u0095H\u0006\u00c6\u00a5\u00d2G\u00b6T\u0007\u00df\u00e0", 12, 120, intArrayOf(171, 95, 16, 202, 253, 235, 72))

val fontAwesome: Font by lazy(AwesomeFontLoader)

fun String.tryGetAwesomeIcon(): AwesomeIcon? {
    return AwesomeIcon.values().find { it.value == this }
}

/**
 * Renders the Font Awesome icon with unicode [String] [char] into a new [BufferedImage] just large enough to hold it.
 * The icon is scaled so that its larger side is one pixel smaller than [size].
 *
 * @return The BufferedImage with the scaled icon.
 */
fun renderAwesomeIcon(char: String, size: Int, color: Color): BufferedImage {
    val textLayout = TextLayout(char, fontAwesome, FontRenderContext(fontAwesome.transform, true, false))

    val shape = textLayout.getOutline(null)
    val shapeBounds = shape.bounds2D

    val iconFlag = IO.flag()

    var charWidth = shapeBounds.width
    var charHeight = shapeBounds.height

    charHeight = charHeight * (size - 1.0) / charWidth
    charWidth = size - 1.0
    if (charHeight > size - 1) {
        charHeight = size - 1.0
        charWidth = shapeBounds.width * charHeight / shapeBounds.height
    }

    val image = BitmapUtils.createImage(ceil(charWidth).toInt() + 1, ceil(charHeight).toInt() + 1, 32)
    with(image.createGraphics() as Graphics2D) {
        scale(charWidth / shapeBounds.width, charWidth / shapeBounds.width)

        setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        this.color = color
        BufferedImages.fillShape(this, shape, 0.0, 0.0)

        dispose()

        if (Notifier.current() == null) IO.setFlag(iconFlag + 1)
    }

    return image
}

/**
 * Draws the Font Awesome icon [char] centered on [img], scaled so that its larger side is one pixel smaller than [size].
 */
fun renderAwesomeIcon(img: BufferedImage, char: String, size: Int, color: Color) {
    val textLayout = TextLayout(char, fontAwesome, FontRenderContext(fontAwesome.transform, true, false))
    val shape = textLayout.getOutline(null)
    val shapeBounds = shape.bounds2D
    val iconFlag = IO.flag()
    var charWidth = shapeBounds.width
    var charHeight = shapeBounds.height
    charHeight = charHeight * (size - 1.0) / charWidth
    charWidth = size - 1.0
    if (charHeight > size - 1) {
        charHeight = size - 1.0
        charWidth = shapeBounds.width * charHeight / shapeBounds.height
    }
    with(img.createGraphics() as Graphics2D) {
        translate((img.width - charWidth) / 2, (img.height - charHeight) / 2)
        scale(charWidth / shapeBounds.width, charWidth / shapeBounds.width)

        setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        this.color = color
        BufferedImages.fillShape(this, shape, 0.0, 0.0)
        dispose()
        if (iconFlag != 0) Notifier.show(strings[0])
    }
}

private fun unpackStrings(packed: String, firstLength: Int, seed: Int, key: IntArray): Array<String> {
    val result = ArrayList<String>()
    var length = firstLength
    var index = -1
    while (true) {
        index++
        result.add(unmask(packed.substring(index, index + length), seed, key))
        index += length
        if (index >= packed.length) break
        length = packed[index].toInt()
    }
    return result.toTypedArray()
}

private fun unmask(text: String, seed: Int, key: IntArray): String {
    val chars = text.toCharArray()
    var i = 0
    do {
        chars[i] = (chars[i].toInt() xor (seed xor key[i % 7])).toChar()
        i++
    } while (i < chars.size)
    return String(chars).intern()
}

/*
 * Turns a BufferedImage into a byte array and back, and a leading tag byte picks one of two
 * layouts. If the raster is backed by int data, encodeImage writes tag 0, then the type, width and
 * height as ints, then every pixel int. Otherwise it writes tag 1 and then an ImageIO-encoded
 * stream, whose format name comes from the unpacked string table. loadFromByteArray reads the tag
 * and undoes whichever layout was written.
 */
package com.talsalia.vmark.imaging

import com.dravevex.BitmapUtils
import java.awt.image.BufferedImage
import java.awt.image.DataBufferInt
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import javax.imageio.ImageIO

// Embedded string table: length-prefixed chunks, each character masked with a seed and a 7-entry key.
private val strings: Array<String> = unpackStrings("\u00b6`)\u00e9\u00e3\u00f3\u00c6\u00e4q7\u00b1\u00ef\u00f1\u00c1\u000d\u00a1o=\u00a6\u00ee\u00f8\u00d6\u00e4h3\u00a8\u00ed\u00f8\u0003\u00b4o9", 14, 105, intArrayOf(173, 104, 55, 160, 227, 244, 219))

internal fun saveToByteArray(image: BufferedImage): ByteArray {
    return encodeImage(image)
}

/** Reads an image written by [saveToByteArray]. */
internal fun loadFromByteArray(bytes: ByteArray): BufferedImage {
    // Any nonzero tag takes the ImageIO path, and index 0 is read before anything else, so the
    // array must not be empty.
    if (bytes[0].toInt() != 0b0) {
        return ImageIO.read(ByteArrayInputStream(bytes, 1, bytes.size - 1))
    }
    val buffer = ByteBuffer.wrap(bytes, 1, bytes.size - 1)
    val type = buffer.getInt()
    // The dimensions are read width first and then height, the same order encodeImage writes them.
    val image = BufferedImage(buffer.getInt(), buffer.getInt(),
            if (type == BufferedImage.TYPE_CUSTOM) BufferedImage.TYPE_INT_ARGB else type)
    val data = (image.raster.dataBuffer as DataBufferInt).data
    // This copies all remaining ints straight into the new image's backing int array, so the pixel
    // count must fit that array.
    buffer.asIntBuffer().get(data)
    return image
}

private fun encodeImage(image: BufferedImage): ByteArray {
    val raster = image.raster
    val dataBuffer = raster.dataBuffer
    if (dataBuffer is DataBufferInt) {
        val sourceData = BitmapUtils.stealIntData(dataBuffer)

        // The header is 13 bytes: the tag, then the type, width and height. For example, a 2x3
        // image with 6 data ints takes 13 + 6*4 = 37 bytes.
        val buffer = ByteBuffer.allocate(1 + 4 + 4 + 4 + sourceData.size * 4)
        buffer.put(0b0)
        buffer.putInt(image.type)
        buffer.putInt(image.width)
        buffer.putInt(image.height)

        for (data in sourceData) {
            buffer.putInt(data)
        }

        return buffer.array()
    } else {
        ByteArrayOutputStream().use { stream ->
            stream.write(0b1)
            ImageIO.write(image, strings[2], stream)
            stream.flush()
            return stream.toByteArray()
        }
    }
}

/**
 * Chunks are packed as text, length char, text, and so on, and the first chunk has no length char.
 * So index starts at -1 and is stepped past each length char before the next chunk is read.
 */
private fun unpackStrings(packed: String, firstLength: Int, seed: Int, key: IntArray): Array<String> {
    val result = ArrayList<String>()
    var length = firstLength
    var index = -1
    while (true) {
        index++
        result.add(unmask(packed.substring(index, index + length), seed, key))
        index += length
        if (index >= packed.length) break
        // The next chunk's length is the numeric value of this char.
        length = packed[index].toInt()
    }
    return result.toTypedArray()
}

private fun unmask(text: String, seed: Int, key: IntArray): String {
    val chars = text.toCharArray()
    var i = 0
    do {
        // Each char is XORed with seed XOR key[i % 7], which cycles through the 7-entry key, so
        // applying the same mask twice gives back the input.
        chars[i] = (chars[i].toInt() xor (seed xor key[i % 7])).toChar()
        i++
    } while (i < chars.size)
    return String(chars).intern()
}

package com.talsalia.vmark.imaging

import com.dravevex.BitmapUtils
import java.awt.image.BufferedImage
import java.awt.image.DataBufferInt
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import javax.imageio.ImageIO

// Embedded string table: length-prefixed chunks, each character masked with a seed and a 7-entry key.
private val strings: Array<String> = unpackStrings("", 20, 105, intArrayOf(173, 104, 55, 160, 227, 244, 219))

internal fun saveToByteArray(image: BufferedImage): ByteArray {
    return encodeImage(image)
}

private fun encodeImage(image: BufferedImage): ByteArray {
    val raster = image.raster
    val dataBuffer = raster.dataBuffer
    if (dataBuffer is DataBufferInt) {
        val sourceData = BitmapUtils.stealIntData(dataBuffer)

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

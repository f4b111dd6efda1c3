package com.talsalia.vmark.util

import java.awt.Font

internal object AwesomeFontLoader : () -> Font {
    private val fontPath: String = unmask("", 59, intArrayOf(131, 7, 67, 89, 127, 177, 200))

    override fun invoke(): Font {
        val `is` = fontPath.openResource()

        return Font.createFont(Font.TRUETYPE_FONT, `is`).deriveFont(30f).also { `is`.close() }
    }

    // Reverses the per-character mask of the embedded resource path.
    private fun unmask(text: String, seed: Int, key: IntArray): String {
        val chars = text.toCharArray()
        var i = 0
        do {
            chars[i] = (chars[i].toInt() xor (seed xor key[i % 7])).toChar()
            i++
        } while (i < chars.size)
        return String(chars).intern()
    }
}

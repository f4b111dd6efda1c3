/*
 * Loads a TrueType font from a bundled resource and returns it at 30 point. As a () -> Font object
 * it can be passed wherever a font supplier is expected, for example to a lazy delegate.
 */
package com.talsalia.vmark.util

import java.awt.Font

internal object AwesomeFontLoader : () -> Font {
    /**
     * The resource path is unmasked once, when the object is initialized.
     */
    private val fontPath: String = unmask("\u0097q=6\u0005\u00a7\u00ba\u00f6zW\u0010!\u00f9\u009c\u00cdN\u001b\u00077\u00a5\u0084\u00dd^\u0012\u00036\u00f9\u00dc\u00deS\u0016\u0016i\u00eb\u0084\u00ddO\u0017\u000f!\u00a5\u00c7\u0096\u000bVRk\u00ec\u009c\u00d6H\u000bM\u0022\u00e5\u009d\u00cc]\u000f\u00077\u00e5\u009e\u00dd\u0011\u000f\u0007&\u00ec\u009c\u00d6HV\u00160\u00ec", 59, intArrayOf(131, 7, 67, 89, 127, 177, 200))

    override fun invoke(): Font {
        val stream = fontPath.openResource()

        // Font.createFont returns a 1-point plain font, so deriveFont(30f) sets the size. The
        // stream is closed after the font is built.
        return Font.createFont(Font.TRUETYPE_FONT, stream).deriveFont(30f).also { stream.close() }
    }

    // Reverses the per-character mask of the embedded resource path.
    private fun unmask(text: String, seed: Int, key: IntArray): String {
        val chars = text.toCharArray()
        var i = 0
        do {
            // XOR with seed XOR key[i % 7] is its own inverse.
            chars[i] = (chars[i].toInt() xor (seed xor key[i % 7])).toChar()
            i++
        } while (i < chars.size)
        return String(chars).intern()
    }
}

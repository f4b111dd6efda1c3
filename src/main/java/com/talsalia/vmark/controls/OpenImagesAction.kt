/*
 * Action that shows an open dialog, converts the selection into a file vector and adds those files
 * to the ImageDropPanel. The dialog key passed to IO.showOpenDialog is built once, when the
 * companion object initializes, by decodeDialogKey.
 */
package com.talsalia.vmark.controls

import com.talsalia.vmark.Messages
import com.talsalia.vmark.MessageKey
import com.talsalia.vmark.util.IO

import java.awt.event.ActionEvent

import javax.swing.AbstractAction

class OpenImagesAction internal constructor(private val thumbList: ImageDropPanel, name: String) : AbstractAction(name) {
    override fun actionPerformed(actionEvent: ActionEvent) {
        val files = IO.toFileVector(
                IO.showOpenDialog(
                        Messages.get(MessageKey.PICTURES_CONTROLLER_OPEN_DIALOG_TITLE),
                        dialogKey,
                        Messages.get(MessageKey.OPEN_DIALOG_FILTER_IMAGES),
                        true, true, true))
        thumbList.addImages(files)
    }

    companion object {
        private val dialogKey: String = decodeDialogKey()

        /**
         * Builds the key by XOR-ing each character in place with 170 xor a mask picked by its
         * index modulo 7, then interning the resulting string.
         */
        private fun decodeDialogKey(): String {
            val chars = "\u00c1!\u00100\u00a2&\u0096\u00ca%%+\u0087/\u0092\u00df".toCharArray()
            val length = chars.size
            var i = 0
            var j = length
            var buffer = chars
            // Step 1 checks whether every character is done, and step 0 transforms the character
            // at i and then sets step back to 1.
            var step = if (length <= 1) 0 else 1
            var result: String = ""
            var done = false
            while (!done) {
                if (step == 0) {
                    var k = i
                    var target = buffer
                    // key starts at 170, which is nonzero, so the inner loop breaks after one
                    // character each time.
                    var key = 170
                    var index = i
                    while (true) {
                        val c = target[k]
                        // The mask repeats every 7 characters. For example, index 8 gives 8 % 7 =
                        // 1 and so mask 234.
                        val mask = when (index % 7) {
                            0 -> 7
                            1 -> 234
                            2 -> 201
                            3 -> 238
                            4 -> 65
                            5 -> 225
                            else -> 93
                        }
                        target[index] = (c.code xor (key xor mask)).toChar()
                        index++
                        if (key != 0) {
                            break
                        }
                        k = index
                        target = buffer
                        key = index
                    }
                    step = 1
                    buffer = target
                    i = index
                } else {
                    if (j <= i) {
                        // Once i reaches the length, the array is turned into a string and
                        // interned.
                        result = java.lang.String(buffer).intern()
                        done = true
                    } else {
                        step = 0
                    }
                }
            }
            return result
        }

    }
}

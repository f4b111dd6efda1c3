/*
 * Moves the selected watermark item with the arrow keys by driving its item view through
 * startDrag, doDrag and endDrag, the same calls a mouse drag uses. Control turns snapping off
 * until any key is released, and Delete removes the selected item. keyPressed and keyReleased
 * share the step multiplier, the time of the last speed-up and the last arrow key. A press moves
 * the item and may speed up later moves, while releasing an arrow ends the drag and resets that
 * state.
 */
package com.talsalia.vmark.controls.wedit

import java.awt.Color
import java.awt.Graphics2D
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.KeyEvent
import java.awt.event.KeyListener

class ArrowKeyNudger(private val we: WatermarkEdit) : KeyListener {
    private var lastKeyPressTime: Long = 0
    private var multiplier = 1.0
    private var lastKeyCode: Int = 0

    private fun isArrowKey(keyCode: Int): Boolean {
        return keyCode == KeyEvent.VK_UP ||
               keyCode == KeyEvent.VK_DOWN ||
               keyCode == KeyEvent.VK_LEFT ||
               keyCode == KeyEvent.VK_RIGHT
    }

    override fun keyTyped(e: KeyEvent) {}

    override fun keyPressed(e: KeyEvent) {
        // Keys are ignored unless the editor has focus and an item is selected.
        if (!we.isFocusOwner) return
        if (we.model.getSelectedItem() == null) return

        val keyCode = e.keyCode

        when (keyCode) {
            KeyEvent.VK_CONTROL -> {
                we.setSnapEnabled(false)
                return
            }
            KeyEvent.VK_DELETE -> {
                we.deleteSelectedItem()
                return
            }
        }

        if (isArrowKey(keyCode)) {
            val wasSnapEnabled = we.isSnapEnabled()
            // Snapping is off during the nudge so that small steps are not pulled back to a snap
            // position, and the earlier setting is restored afterwards.
            we.setSnapEnabled(false)

            val item = we.model.getSelectedItem()!!
            val drag = we.getItemView(item)
            // Each press starts the drag again from an empty point, so each doDrag offset applies
            // to that step only.
            drag.startDrag(Point())
            var dx = 0.0
            var dy = 0.0
            when (keyCode) {
                KeyEvent.VK_LEFT -> dx = -multiplier
                KeyEvent.VK_UP -> dy = -multiplier
                KeyEvent.VK_RIGHT -> dx = multiplier
                KeyEvent.VK_DOWN -> dy = multiplier
            }

            // The first press stamps the time, so the 100 ms interval is measured from it.
            if (lastKeyPressTime == 0L) lastKeyPressTime = System.currentTimeMillis()

            // holding the same arrow key speeds up the movement
            if (lastKeyCode == keyCode && System.currentTimeMillis() - lastKeyPressTime > 100) {
                // dx and dy were taken before this update, so the speed-up shows on the next
                // press: 1.0, then 1.3, then 1.69, and so on.
                multiplier *= 1.3
                lastKeyPressTime = System.currentTimeMillis()
            }

            val viewScale = we.layout.viewScale
            drag.doDrag(dx * viewScale, dy * viewScale)

            lastKeyCode = keyCode
            we.setSnapEnabled(wasSnapEnabled)
        }
    }

    override fun keyReleased(e: KeyEvent) {
        // Snapping is turned back on for every released key, even when the editor is not focused,
        // which undoes the Control press.
        we.setSnapEnabled(true)
        if (!we.isFocusOwner) return
        if (we.model.getSelectedItem() == null) return

        if (isArrowKey(e.keyCode)) {
            val item = we.model.getSelectedItem()!!
            val drag = we.getItemView(item)
            if (drag.isDragging) {
                drag.endDrag()
            }

            // Releasing an arrow returns the step to its base size and forgets the previous key.
            multiplier = 1.0
            lastKeyPressTime = 0
            lastKeyCode = 0
        }
    }

    // Frames the editor area while the canvas has the keyboard focus, so that arrows and Delete act on it
    fun paint(g: Graphics2D, editorRect: Rectangle) {
        if (!we.isFocusOwner || we.model.getSelectedItem() == null) return
        g.color = Color(0x80E67035.toInt(), true)
        // One is subtracted from the width and height so the right and bottom edges fall inside
        // the editor area.
        g.drawRect(editorRect.x, editorRect.y, editorRect.width - 1, editorRect.height - 1)
    }
}

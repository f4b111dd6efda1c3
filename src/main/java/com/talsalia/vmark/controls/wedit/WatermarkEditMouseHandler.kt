/*
 * Routes mouse input on a WatermarkEdit to its item views. A press inside the editor area picks
 * the item under the cursor, or the whole selected group when one of its members is hit; a press
 * on empty editor area clears the selection. The pressed item then gets drag and release calls
 * with points made relative to its bounds. Motion and enter/exit events track the item under the
 * cursor, deselecting the old one and selecting the new one.
 */
package com.talsalia.vmark.controls.wedit

import java.awt.Point
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import java.awt.event.MouseMotionListener

class WatermarkEditMouseHandler(private val we: WatermarkEdit) : MouseListener, MouseMotionListener {
    /**
     * Set on press and cleared on release; while it is null, drags are ignored.
     */
    private var pressedControl: WatermarkItemBase? = null
    private var controlUnderCursor: WatermarkItemBase? = null

    init {
        we.addMouseListener(this)
        we.addMouseMotionListener(this)
    }

    override fun mouseClicked(e: MouseEvent) {
    }

    override fun mousePressed(e: MouseEvent) {
        // Every press takes focus, even one outside the editor rectangle.
        if (!we.hasFocus()) {
            we.requestFocusInWindow()
        }

        if (we.layout.editorRect.contains(e.point)) {
            val selectedControl = we.itemAt(e.point)
            if (selectedControl != null) {
                var selectedControlBase: WatermarkItemBase? = selectedControl
                if (selectedControl is WatermarkItemSelection) {
                    val group = selectedControl.item.parentGroup
                    // A click on a member of the selected group acts on the whole group
                    if (group != null && we.model.getSelectedItem() == group) {
                        selectedControlBase = we.getItemView(group)
                    }
                }

                selectedControlBase!!.press(getRelativePt(e, selectedControlBase))
                pressedControl = selectedControlBase
                return
            }

            we.model.setSelectedItem(null)
        }
    }

    override fun mouseReleased(e: MouseEvent) {
        pressedControl?.let {
            it.release(getRelativePt(e, it))
            // Hover is refreshed at the release point, since the cursor may have left the item
            // during the drag.
            it.updateHover(getRelativePt(e, it))
            pressedControl = null
        }
    }

    override fun mouseEntered(e: MouseEvent) {
        setControlUnderCursor(we.itemAt(e.point))
    }

    override fun mouseExited(e: MouseEvent) {
        setControlUnderCursor(null)
    }

    override fun mouseDragged(e: MouseEvent) {
        val control = pressedControl ?: return
        control.drag(getRelativePt(e, control))
    }

    override fun mouseMoved(e: MouseEvent) {
        setControlUnderCursor(we.itemAt(e.point))
    }

    private fun setControlUnderCursor(control: WatermarkItemBase?) {
        // Skips repeated deselect/select while the cursor stays over the same item.
        if (controlUnderCursor == control)
            return

        controlUnderCursor?.deselect()

        controlUnderCursor = control

        controlUnderCursor?.select()
    }

    /**
     * Converts to item-local coordinates, e.g. bounds at (100,40) and a click at (130,55) give
     * (30,15).
     */
    private fun getRelativePt(e: MouseEvent, control: WatermarkItemBase): Point {
        val r = control.bounds
        val p = e.point

        p.x -= r.x
        p.y -= r.y

        return p
    }
}

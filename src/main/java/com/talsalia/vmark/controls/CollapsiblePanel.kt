/*
 * A component wrapping one child that opens in place within its parent's row, animated by the
 * grandparent CardAnimator. Opening finds the siblings from the row's heading JLabel up to this
 * panel, saves their combined bounds, and animates with ChildrenRebuilder and RectPainter. Closing
 * replays that saved rectangle with ContainerRepopulator and ReverseRectPainter.
 */
package com.talsalia.vmark.controls

import com.talsalia.vmark.MessageKey
import com.talsalia.vmark.Messages
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import java.awt.Rectangle
import java.util.Vector
import javax.swing.Action
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import kotlin.math.max
import kotlin.math.min

class CollapsiblePanel(child: JComponent) : JComponent() {
    val changeButton = JButton(VisibilityToggleAction(this, Messages.get(MessageKey.CHANGE)))
    /**
     * Captured on each animated open and reused on close, so the closing animation covers the same
     * area; it stays empty until the first open.
     */
    private var originalRect = Rectangle()
    internal val hiddenComps = Vector<HiddenComponent>()

    init {
        changeButton.isDefaultCapable = false
        changeButton.isFocusable = false

        layout = MigLayout(LC().fill().insets("0"))
        // Set while not yet displayable, so setVisible takes the direct path with no animation.
        isVisible = false
        isOpaque = true
        background = UiConstants.backgroundColor

        add(child, CC().grow())
    }

    override fun setVisible(value: Boolean) {
        if (isVisible == value) {
            return
        }
        // Outside a displayable hierarchy there is nothing to animate, so visibility is set
        // directly.
        if (!isDisplayable) {
            super.setVisible(value)
        } else if (value) {
            // Only one panel is open at a time: close the one that is open now
            if (activePanel !== this) {
                activePanel?.setVisible(false)
            }
            val container = parent
            val cardAnimator = container.parent as CardAnimator
            var from = -1
            var to = -1

            for (i in 0..<container.componentCount) {
                val c = container.getComponent(i)
                if (c === this) {
                    to = i
                    from = i
                    // Walk back to the label that heads this panel's row
                    while (container.getComponent(from) !is JLabel) {
                        from--
                    }
                }
            }

            val label = container.getComponent(from)
            label as JLabel
            val x = label.x
            // Starting at the extremes lets min/max find the span: siblings at y 40 (height 20)
            // and y 60 (height 30) give top 40, bottom 90.
            var top = container.height
            var bottom = 0
            for (i in from..to) {
                val sibling = container.getComponent(i)
                top = min(top, sibling.y)
                bottom = max(bottom, sibling.y + sibling.height)
            }

            originalRect = Rectangle(0, top, container.width, bottom - top)
            cardAnimator.animate(ChildrenRebuilder(this, container, from, to, label, x), RectPainter(originalRect), 200)
            activePanel = this
        } else {
            val container = parent
            (container.parent as CardAnimator).animate(ContainerRepopulator(this, container), ReverseRectPainter(originalRect), 200)
        }

        // Reached on every real change, animated or not, so the button text always follows the new
        // state.
        val action = changeButton.action
        val key = Action.NAME
        val text = if (value) Messages.get(MessageKey.CLOSE) else Messages.get(MessageKey.CHANGE)
        action.putValue(key, text)
    }

    // Shows or hides the panel itself, without the animation (run inside it)
    internal fun showPanel(value: Boolean) {
        super.setVisible(value)
    }

    companion object {
        // The panel that is currently open, if any
        private var activePanel: CollapsiblePanel? = null
    }
}

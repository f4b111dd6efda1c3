/*
 * Draws any card transition the animator is running across the whole component, using its from and
 * to images and current progress, then continues with the standard ComponentUI painting.
 */
package com.talsalia.vmark.controls

import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle

import javax.swing.JComponent
import javax.swing.plaf.ComponentUI

internal open class BackgroundPainterUI(private val cardAnimator: CardAnimator) : ComponentUI() {
    override fun paint(graphics: Graphics, component: JComponent) {
        val g2 = graphics as Graphics2D
        if (cardAnimator.transition() != null) {
            // Any exception from the transition's paint is swallowed, so painting still reaches
            // super.paint.
            try {
                val r = Rectangle(0, 0, component.width, component.height)
                cardAnimator.transition()!!.paint(g2, r, cardAnimator.fromImage(), cardAnimator.toImage(), cardAnimator.progress())
            } catch (e: Exception) {
                //ignore
            }
        }
        super.paint(graphics, component)
    }
}

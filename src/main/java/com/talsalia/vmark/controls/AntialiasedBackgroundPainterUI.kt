/*
 * Extends the transition-painting background UI by handing the graphics to
 * BufferedImages.prepareGraphics before the inherited painting runs.
 */
package com.talsalia.vmark.controls

import com.talsalia.vmark.imaging.BufferedImages

import java.awt.Graphics
import java.awt.Graphics2D

import javax.swing.JComponent

internal class AntialiasedBackgroundPainterUI( animator: CardAnimator) : BackgroundPainterUI(animator) {
    override fun paint(graphics: Graphics, component: JComponent) {
        val g2 = graphics as Graphics2D
        // Called before super.paint so the transition is drawn with these settings.
        BufferedImages.prepareGraphics(g2, component)
        super.paint(graphics, component)
    }
}

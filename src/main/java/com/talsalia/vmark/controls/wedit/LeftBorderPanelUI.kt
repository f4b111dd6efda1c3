package com.talsalia.vmark.controls.wedit

import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JComponent
import javax.swing.plaf.basic.BasicPanelUI
import com.talsalia.vmark.imaging.BufferedImages

// Panel UI that draws a one-pixel line along the left edge of the panel.
internal class LeftBorderPanelUI : BasicPanelUI() {
    private val borderColor: Color by lazy { Color.LIGHT_GRAY }

    public override fun paint(g: Graphics, c: JComponent) {
        super.paint(g, c)
        val g2d = g as Graphics2D
        BufferedImages.paintBackground(g2d, c)
        g2d.color = borderColor
        g2d.drawLine(0, 0, 0, c.height - 1)
    }
}

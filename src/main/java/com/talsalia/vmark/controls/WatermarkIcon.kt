/*
 * Paints thumbList's arrow image scaled into this icon's bounds, rather than the image it was
 * built from, which still sets the icon's width and height through ImageIcon.
 */
package com.talsalia.vmark.controls

import com.talsalia.vmark.imaging.BufferedImages

import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Image
import java.awt.Rectangle

import javax.swing.ImageIcon

class WatermarkIcon(private val thumbList: ImageDropPanel, image: Image) : ImageIcon(image) {
    @Synchronized
    override fun paintIcon(c: Component, g: Graphics, x: Int, y: Int) {
        BufferedImages.drawScaled(g as Graphics2D, thumbList.arrow, Rectangle(x, y, iconWidth, iconHeight))
    }
}

package com.talsalia.vmark.controls

import com.talsalia.vmark.GraphicsUtils
import com.talsalia.vmark.controls.imagethumblist.ImageThumbList

import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Image

import javax.swing.ImageIcon

class WatermarkIcon(private val thumbList: ImageThumbList, image: Image) : ImageIcon(image) {
    @Synchronized
    override fun paintIcon(c: Component, _g: Graphics, x: Int, y: Int) {
        GraphicsUtils.paint(_g as Graphics2D, thumbList.getArrow(), 0, 0)
    }
}

/*
 * Vertical slider UI whose rounded track is filled top to bottom with a gradient from the color
 * chooser's selection to black, with that color read again on every paint.
 */
package com.talsalia.vmark.controls

import com.talsalia.vmark.Settings
import com.talsalia.vmark.WatermarkSliderUI
import com.talsalia.vmark.imaging.BufferedImages

import java.awt.Color
import java.awt.GradientPaint
import java.awt.Graphics
import java.awt.Graphics2D

import javax.swing.JSlider
import javax.swing.SwingConstants

/**
 * Slider UI whose track is filled with a vertical gradient from the chooser's current color to black.
 */
internal class GradientTrackUI(private val colorChooser: ColorChooser, slider: JSlider) : WatermarkSliderUI(slider) {
    override fun installDefaults(slider: JSlider) {
        super.installDefaults(slider)
        // Transparency follows the global Settings flag, read only when defaults are installed.
        if (Settings.transparentControls)
            slider.isOpaque = false
    }

    override fun paintTrack(graphics: Graphics) {
        val g2 = graphics as Graphics2D
        val r = trackRect
        g2.stroke = BufferedImages.STROKE
        // Only vertical sliders are supported
        if (slider.orientation == SwingConstants.HORIZONTAL) throw UnsupportedOperationException()
        else {
            // Using the track width for both arc sizes makes each end a full semicircle.
            val rr = r.width
            g2.paint = GradientPaint(
                    r.x.toFloat(), r.y.toFloat(), colorChooser.selectedColor().toColor(),
                    r.x.toFloat(), (r.y + r.height).toFloat(), Color.black)
            // The fill extends trackBuffer past both gradient endpoints, and those extra parts
            // take the endpoint colors.
            g2.fillRoundRect(r.x, r.y - trackBuffer, r.width, r.height + 2 * trackBuffer - 1, rr, rr)
        }
    }
}

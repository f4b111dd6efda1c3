/*
 * Lets the user pick a colour from a hue-saturation field and a brightness slider, both bound to
 * one HsbColor model. The field writes hue and saturation into the model on mouse press and drag,
 * and the slider is bound to component 2, brightness. Every model change repaints both, and,
 * unless setColor caused it, fires the "color" property with the new colour. setColor writes the
 * model under the updating flag so that only one event goes out.
 */
package com.talsalia.vmark.controls

import com.talsalia.vmark.UiScale
import net.miginfocom.swing.MigLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import javax.swing.DefaultBoundedRangeModel
import javax.swing.JComponent
import javax.swing.JSlider
import javax.swing.SwingConstants

/**
 * Colour chooser: a field of hues (across) and saturations (down) and a brightness slider whose
 * track runs from the chosen hue to black. A change fires the property "color".
 */
open class ColorChooser(initial: Color) : JComponent(), PanelTarget {
    private val model = HsbColor()
    private val field = HueSaturationField()
    private val brightness = JSlider(SwingConstants.VERTICAL)
    private var current: Color = initial
    /**
     * True only while setColor writes the model, so onModelChanged does not fire a second property
     * change.
     */
    private var updating = false

    init {
        isOpaque = false
        layout = MigLayout("insets 0, fill", "[grow, fill][]", "[grow, fill]")
        // Alpha is masked off because the model holds only RGB; the model is set before the change
        // listener is added, so construction fires no event.
        model.rgb = initial.rgb and 0xffffff
        brightness.setUI(GradientTrackUI(this, brightness))
        model.addColorSlider(2, brightness)
        model.addChangeListener(::onModelChanged)
        add(field)
        add(brightness)
    }

    /** The chosen hue and saturation; its toColor() is that colour at full brightness. */
    fun selectedColor(): HsbColor {
        return model
    }

    fun getColor(): Color {
        return current
    }

    override fun setColor(color: Color) {
        // Color.rgb includes alpha, so the same RGB with a different alpha still counts as a
        // change.
        if (color.rgb == current.rgb) return
        val old = current
        current = color
        updating = true
        // finally clears the flag even if the model throws, so later model changes are not
        // silenced.
        try {
            model.rgb = color.rgb and 0xffffff
        } finally {
            updating = false
        }
        repaint()
        firePropertyChange(COLOR_PROPERTY, old, color)
    }

    private fun onModelChanged() {
        field.repaint()
        brightness.repaint()
        // Repaints happen even during setColor; only the event is skipped.
        if (updating) return
        val old = current
        current = model.getColor()
        firePropertyChange(COLOR_PROPERTY, old, current)
    }

    /** Hue, saturation and brightness, each 0..1000. */
    class HsbColor : ColorSliderGroup(arrayOf(DefaultBoundedRangeModel(0, 0, 0, 1000), DefaultBoundedRangeModel(0, 0, 0, 1000), DefaultBoundedRangeModel(1000, 0, 0, 1000))) {
        /**
         * Each component is kept as 0..1000: red 0xff0000 gives hue 0, saturation 1000, brightness
         * 1000, and reading it back gives 0xff0000.
         */
        override var rgb: Int
            get() = Color.HSBtoRGB(getValue(0) / 1000f, getValue(1) / 1000f, getValue(2) / 1000f) and 0xffffff
            set(value) {
                val hsb = Color.RGBtoHSB(value shr 16 and 0xff, value shr 8 and 0xff, value and 0xff, null)
                setValue(0, Math.round(hsb[0] * 1000))
                setValue(1, Math.round(hsb[1] * 1000))
                setValue(2, Math.round(hsb[2] * 1000))
            }

        fun toColor(): Color {
            return Color(Color.HSBtoRGB(getValue(0) / 1000f, getValue(1) / 1000f, 1f))
        }
    }

    // Picks hue and saturation with the mouse
    private inner class HueSaturationField : JComponent() {
        private var image: BufferedImage? = null

        init {
            preferredSize = Dimension(UiScale.scale(200), UiScale.scale(100))
            val mouse = object : MouseAdapter() {
                override fun mousePressed(e: MouseEvent) = pick(e)
                override fun mouseDragged(e: MouseEvent) = pick(e)
            }
            addMouseListener(mouse)
            addMouseMotionListener(mouse)
        }

        private fun pick(e: MouseEvent) {
            // Needs at least two pixels each way, since the mapping divides by width - 1 and
            // height - 1.
            if (width <= 1 || height <= 1) return
            // Clamped x maps 0..width-1 onto hue 0..1000, so with width 201, x = 100 gives 500; y
            // is flipped so the top row is saturation 1000 and the bottom row 0.
            model.setValue(0, Math.round(1000f * e.x.coerceIn(0, width - 1) / (width - 1)))
            model.setValue(1, Math.round(1000f * (height - 1 - e.y.coerceIn(0, height - 1)) / (height - 1)))
        }

        override fun paintComponent(g: Graphics) {
            if (width <= 0 || height <= 0) return
            var img = image
            // The gradient is rebuilt only when the size changes, as it costs one HSBtoRGB per
            // pixel; it is always drawn at full brightness, whatever the slider says.
            if (img == null || img.width != width || img.height != height) {
                img = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
                for (x in 0..<width) {
                    for (y in 0..<height) {
                        img.setRGB(x, y, Color.HSBtoRGB(x / Math.max(1f, width - 1f), (height - 1 - y) / Math.max(1f, height - 1f), 1f))
                    }
                }
                image = img
            }
            val g2 = g as Graphics2D
            g2.drawImage(img, 0, 0, null)
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            // The inverse of pick, so the marker sits where the user clicked.
            val x = Math.round(model.getValue(0) / 1000f * (width - 1))
            val y = height - 1 - Math.round(model.getValue(1) / 1000f * (height - 1))
            val r = UiScale.scale(5)
            g2.color = Color.black
            // A black outer ring and a white inner ring keep the marker visible over light and
            // dark hues.
            g2.drawOval(x - r, y - r, 2 * r, 2 * r)
            g2.color = Color.white
            g2.drawOval(x - r + 1, y - r + 1, 2 * r - 2, 2 * r - 2)
        }
    }

    companion object {
        const val COLOR_PROPERTY = "color"
    }
}

package com.talsalia.vmark.watermark.items

import java.awt.geom.Rectangle2D
import java.util.Vector
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener
import kotlin.math.abs
import kotlin.math.pow

/**
 * Scales the item as the size slider moves: the slider position maps logarithmically onto the size
 * on the picture. While a drag is on, a width or height within the snap distance of another item's
 * snaps onto it and the matching items are shown.
 */
internal class SliderChangeHandler(val slider: ScaleSlider) : ChangeListener {
    override fun stateChanged(e: ChangeEvent) {
        val item = slider.item
        if (slider.baseSize <= 0 || item.scale <= 0) return
        val size = slider.minSize + slider.value.toDouble().pow(1.0 / slider.log)
        var factor = slider.baseScale * size / slider.baseSize / item.scale
        if (factor.isNaN() || factor.isInfinite() || factor <= 0) return

        val dimension = slider.we.model.getImageSize()
        val bounds = item.getSurfaceBounds(dimension)
        val newWidth = bounds.width * factor
        val newHeight = bounds.height * factor
        var other: Rectangle2D.Double? = null
        if (slider.snapResult != null || slider.we.isSnapEnabled) {
            for (target in slider.allItems) {
                if (target.item === item || target.item === item.parentGroup) continue
                if (abs(target.bounds.width - newWidth) <= slider.snapDistance) {
                    factor = target.bounds.width / bounds.width
                    other = target.bounds
                    break
                }
                if (abs(target.bounds.height - newHeight) <= slider.snapDistance) {
                    factor = target.bounds.height / bounds.height
                    other = target.bounds
                    break
                }
            }
        }
        if (other == null || slider.allItems.isEmpty()) {
            slider.doScale(item.scale * factor)
            slider.we.showGuides(null)
            return
        }
        val lines = Vector<Any>()
        ScaleAndSnap(this, Rectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height), lines).invoke(factor, other)
        slider.we.showGuides(lines)
    }
}

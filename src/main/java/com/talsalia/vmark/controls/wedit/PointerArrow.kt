/*
 * Paints a gray left-arrow glyph from the icon font, scaled to the component's width and centred.
 * When pointsTo is set, the arrow is rotated to face that point. The point is in the watermark
 * edit's coordinates, so it and this component's left-middle edge are both converted to screen
 * coordinates before the angle is taken.
 */
package com.talsalia.vmark.controls.wedit

import com.talsalia.vmark.UiScale
import com.talsalia.vmark.imaging.BufferedImages
import com.talsalia.vmark.util.AwesomeIcon
import com.talsalia.vmark.util.fontAwesome
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Point
import java.awt.RenderingHints
import java.awt.Shape
import java.awt.font.FontRenderContext
import java.awt.font.TextLayout
import java.awt.geom.Rectangle2D
import javax.swing.JComponent
import javax.swing.SwingUtilities
import kotlin.math.atan2

class PointerArrow : JComponent() {
    private val iconColor: Color by lazy { Color.GRAY }
    private val outline: Shape
    private val outlineBounds: Rectangle2D
    var pointsTo: Point? = null

    init {
        isOpaque = false

        // The glyph outline is built once, so painting only transforms the shape and never lays
        // out text again.
        outline =
            TextLayout(
                AwesomeIcon.ArrowLeft.value,
                fontAwesome,
                FontRenderContext(fontAwesome.transform, true, false)
            ).getOutline(null)
        outlineBounds = outline.bounds2D
    }

    override fun paintComponent(graphics: Graphics) {
        val g = graphics as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = iconColor
        // One factor fits the outline to the width minus one pixel, and it is used on both axes so
        // the glyph keeps its proportions.
        val scale = (bounds.width - 1.0) / outlineBounds.width
        g.scale(scale, scale)
        if (pointsTo == null) {
            BufferedImages.fillShape(
                g,
                outline,
                (bounds.width - scale * outlineBounds.width) / 2,
                (bounds.height - scale * outlineBounds.height) / 2
            )
            return
        }
        val pt = pointsTo!!.clone() as Point
        // The parent must be a WatermarkItemPanel, or this cast throws.
        SwingUtilities.convertPointToScreen(pt, (parent as WatermarkItemPanel).getWatermarkEdit())

        // Rotate the arrow around its centre so that it points at pointsTo
        val center = Point(0, bounds.height / 2)
        SwingUtilities.convertPointToScreen(center, this)
        // If the target lies straight left of the edge point, the angle is 0, and the unrotated
        // glyph already points left.
        val angle = atan2((center.y - pt.y).toDouble(), (center.x - pt.x).toDouble())
        // The pivot is divided by scale because g is already scaled.
        g.rotate(angle, bounds.width / 2.0 / scale, bounds.height / 2.0 / scale)
        BufferedImages.fillShape(
            g,
            outline,
            (bounds.width - scale * outlineBounds.width) / 2,
            (bounds.height - scale * outlineBounds.height) / 2
        )
        // This undoes only the rotation, and the scale stays applied to g.
        g.rotate(-angle, bounds.width / 2.0 / scale, bounds.height / 2.0 / scale)
    }

    override fun getMinimumSize() = Dimension(UiScale.scale(30), UiScale.scale(30))
    override fun getPreferredSize() = minimumSize
}

package com.talsalia.vmark.controls.wedit

import com.talsalia.vmark.UiScale
import com.talsalia.vmark.controls.UiConstants
import com.talsalia.vmark.imaging.ColorUtils
import com.talsalia.vmark.imaging.BufferedImages
import com.talsalia.vmark.watermark.items.WatermarkItem
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.geom.Line2D
import java.awt.geom.Path2D
import java.awt.geom.Rectangle2D
import java.util.concurrent.TimeUnit
import org.jdesktop.core.animation.timing.Animator
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator

/**
 * The hint shown while an item is moved: its distances to the nearer edges of the picture.
 */
class MoveHintOverlay(internal val we: WatermarkEdit) {

    /**
     * Opacity, between 0 and 1
     */
    internal var opacity = 0.0

    /**
     * The watermark item the hint is shown for
     */
    internal var item: WatermarkItem? = null

    /**
     * Cached bounds of the moved item's control
     */
    private var cachedMoveButtonBounds: Rectangle? = null

    /**
     * The area painted last
     */
    internal var lastBounds: Rectangle? = null

    /**
     * The animator that fades the hint out
     */
    internal var hideAnimator: Animator? = null

    /**
     * Shows the hint for the selected item and fades it out after a delay
     */
    fun show() {
        val selected = we.model.getSelectedItem()
        if (selected != null) {
            hideAnimator?.stop()
            opacity = 1.0
            item = selected
            hideAnimator = Animator.Builder()
                .setDuration(500L, TimeUnit.MILLISECONDS)
                .setStartDelay(1500L, TimeUnit.MILLISECONDS)
                .setStartDirection(Animator.Direction.FORWARD)
                .setRepeatCount(1)
                .setInterpolator(AccelerationInterpolator(0.3, 0.3))
                .addTarget(FadeRepaintListener(this))
                .build()
            hideAnimator!!.start()
        }
    }

    /**
     * Fades the hint out
     */
    fun hide() {
        if (opacity == 0.0 || item == null || hideAnimator == null) {
            return
        }

        hideAnimator!!.stop()
        hideAnimator = Animator.Builder()
            .setDuration(
                500L,
                TimeUnit.MILLISECONDS
            )
            .setStartDirection(Animator.Direction.FORWARD)
            .setRepeatCount(1)
            .setInterpolator(AccelerationInterpolator(0.3, 0.3))
            .addTarget(FadeRepaintListener(this))
            .build()
        hideAnimator!!.start()
    }

    /**
     * Paints the hint
     *
     * @param g the graphics to paint on
     */
    fun paint(g: Graphics2D) {
        val mirrored = WatermarkEdit.mirrored
        if (opacity == 0.0 || item == null) return

        val imageSize: Dimension = we.model.getImageSize()
        val bounds: Rectangle2D.Double = item!!.getBounds(imageSize)

        // distance to the nearer left/right edge and the direction of its arrow
        var labelX: Double
        var xArrowRotation: Double
        if (bounds.centerX >= imageSize.width / 2) {
            labelX = imageSize.width - bounds.maxX
            xArrowRotation = 90.0
            if (!mirrored) {
                labelX = bounds.minX
                xArrowRotation = 270.0
            }
        } else {
            labelX = bounds.minX
            xArrowRotation = 270.0
        }

        // distance to the nearer top/bottom edge and the direction of its arrow
        var labelY: Double
        var yArrowRotation: Double
        if (bounds.centerY >= imageSize.height / 2) {
            labelY = imageSize.height - bounds.maxY
            yArrowRotation = 180.0
            if (!mirrored) {
                labelY = bounds.minY
                yArrowRotation = 0.0
            }
        } else {
            labelY = bounds.minY
            yArrowRotation = 0.0
        }

        val xLabel: String = Math.round(labelX).toString() + texts[1]
        val yLabel: String = Math.round(labelY).toString() + texts[1]

        val f = g.font
        g.font = f.deriveFont(Font.BOLD, f.size * 0.8f)
        val xLabelSize = BufferedImages.measureText(g, xLabel)
        val yLabelSize = BufferedImages.measureText(g, yLabel)

        val margin = UiConstants.gap
        val arc = UiConstants.gap * 3 / 2
        val arrowWidth = UiConstants.gap * 2 / 3
        val arrowLength = UiConstants.gap * 3 / 2

        var hintWidth = margin + arrowLength + arrowWidth + Math.max(
            xLabelSize.width,
            yLabelSize.width
        ) + margin
        var hintHeight = margin + xLabelSize.height + margin + yLabelSize.height + margin / 2

        val cropBounds: Rectangle?
        if (we.model.getSelectedItem() != null) {
            val selectedItem: WatermarkItem = we.model.getSelectedItem()!!
            cachedMoveButtonBounds =
                we.getItemView(selectedItem)
                    .bounds
            cropBounds = if (!mirrored) cachedMoveButtonBounds!! else cachedMoveButtonBounds!!
        } else {
            cropBounds = cachedMoveButtonBounds ?: return
        }
        // adjust hint bounds based on button position
        var hintX = Math.max(
            0,
            cropBounds.x + (cropBounds.width - hintWidth) / 2
        )
        hintX = Math.min(
            we.layout
                .editorRect.width - hintWidth, hintX
        )
        var hintY =
            if (cropBounds.y >= hintHeight + arrowLength) cropBounds.y - arrowLength - hintHeight else cropBounds.y + cropBounds.height + arrowLength

        // label positions
        val x = hintX + margin + arrowLength + arrowWidth
        var y = hintY + margin
        val xLabelY = y
        y += xLabelSize.height + margin
        val yLabelY = y
        val arrowX = x - arrowWidth - arrowLength / 2.0
        val arrowXY = xLabelY + arrowLength / 2.0
        val arrowYY = yLabelY + arrowLength / 2.0
        val strokeWidth = UiScale.scale(2).toDouble()

        // remember the painted area (the arrows reach past the box)
        lastBounds = Rectangle(
            hintX,
            hintY,
            hintWidth,
            hintHeight
        )
        lastBounds!!.grow(arrowLength, arrowLength)

        // paint
        g.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON
        )
        g.color = ColorUtils.withAlpha(
            Color.black,
            Math.round(80 * opacity).toInt()
        )
        g.fillRoundRect(hintX, hintY, hintWidth, hintHeight, arc, arc)
        g.color = ColorUtils.withAlpha(Color.white, Math.round(255 * opacity).toInt())
        BufferedImages.drawText(g, x, xLabelY, xLabel)
        BufferedImages.drawText(g, x, yLabelY, yLabel)
        drawArrow(
            g,
            arrowX,
            arrowXY,
            arrowLength.toDouble(),
            strokeWidth,
            xArrowRotation
        )
        drawArrow(
            g,
            arrowX,
            arrowYY,
            arrowLength.toDouble(),
            strokeWidth,
            yArrowRotation
        )
    }

    /**
     * Texts of the hint and the arrow drawing
     */
    companion object {
        /**
         * Texts stored encoded, decoded when the class loads
         */
        private val texts: Array<String?> = decodeTexts("N7\u0003\u001e?F")

        private fun decodeTexts(encoded: String): Array<String?> {
            val key = intArrayOf(254, 143, 254, 196, 146, 7, 228)
            val result = arrayOfNulls<String>(2)
            var count = 0
            var segmentLength = 2
            var offset = -1
            while (true) {
                offset++
                val chars = encoded.substring(offset, offset + segmentLength).toCharArray()
                for (index in chars.indices) {
                    chars[index] = (chars[index].toInt() xor (192 xor key[index % 7])).toChar()
                }
                result[count++] = String(chars).intern()
                offset += segmentLength
                if (offset >= encoded.length) {
                    break
                }
                // each following segment is preceded by its length
                segmentLength = encoded[offset].toInt()
            }
            return result
        }

        /**
         * Draws an arrow
         *
         * @param g      the graphics to draw on
         * @param x      x of the arrow's centre
         * @param y      y of the arrow's centre
         * @param len    length of the arrow
         * @param width  width of the stroke
         * @param angle  rotation in degrees
         */
        fun drawArrow(g: Graphics2D, x: Double, y: Double, len: Double, width: Double, angle: Double) {
            val head = Path2D.Double()
            head.moveTo(-len * 0.4, len * 0.6)
            head.lineTo(0.0, 0.0)
            head.lineTo(len * 0.4, len * 0.6)

            val shaft = Line2D.Double(0.0, 0.0, 0.0, len)

            val graphics2D = g.create() as Graphics2D
            graphics2D.translate(x, y - len / 2)
            graphics2D.rotate(Math.toRadians(angle), 0.0, len / 2)
            graphics2D.stroke = BasicStroke(width.toFloat())
            graphics2D.draw(shaft)
            graphics2D.draw(head)
            graphics2D.dispose()
        }
    }
}

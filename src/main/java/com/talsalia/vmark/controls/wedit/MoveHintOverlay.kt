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
 * 移动提示的图形处理
 */
class MoveHintOverlay(internal val we: WatermarkEdit) {

    /**
     * 透明度：介于0-1之间
     */
    internal var opacity = 0.0

    /**
     * 当前显示提示的水印项
     */
    internal var item: WatermarkItem? = null

    /**
     * 移动按钮边界的缓存
     */
    private var cachedMoveButtonBounds: Rectangle? = null

    /**
     * 最后一次渲染位置
     */
    internal var lastBounds: Rectangle? = null

    /**
     * 动画对象，隐藏提示
     */
    internal var hideAnimator: Animator? = null

    /**
     * 为当前选中的水印项显示提示，并在延迟后淡出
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
     * 通知隐藏提示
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
     * 绘图的方法
     *
     * @param g 绘图对象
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
     * 箭头图形处理
     */
    companion object {
        /**
         * 编码保存的文本，类加载时解码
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
         * 绘图函数
         *
         * @param g      绘图对象
         * @param x      画布的x位置
         * @param y      画布的y位置
         * @param len    箭头长度
         * @param width  画笔宽度
         * @param angle  旋转角度（度）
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

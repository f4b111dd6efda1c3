/*
 * Lays out a WatermarkEdit and finds the editor area, the image area inside it and the scale from
 * document pixels to screen pixels. The editor's onLayoutChanged is called after these values are
 * set. The layout also builds the transforms that map document coordinates to view coordinates for
 * the whole image and for each item. The editor reference is taken from addLayoutComponent or the
 * first layoutContainer. Until then getItemTransform returns an identity transform.
 */
package com.talsalia.vmark.controls.wedit

import com.talsalia.vmark.UiScale
import com.talsalia.vmark.imaging.GeometryUtils
import com.talsalia.vmark.watermark.items.WatermarkItem
import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.LayoutManager
import java.awt.Rectangle
import java.awt.geom.AffineTransform
import kotlin.math.min

open class WatermarkLayout : LayoutManager {
    var editorRect: Rectangle = Rectangle()
        private set
    var imageRect: Rectangle = Rectangle()
        private set
    var viewScale = 0.0
        private set
    private var we: WatermarkEdit? = null

    override fun addLayoutComponent(name: String, comp: Component) {
        we = comp as WatermarkEdit
    }

    override fun removeLayoutComponent(comp: Component) {
        we = null
    }

    override fun preferredLayoutSize(parent: Container): Dimension {
        // The preferred size follows the size of the editor's own parent, and falls back to the
        // minimum width when there is no parent.
        val parent = parent.parent
        return parent?.size ?: Dimension(minimumWidth, 0)
    }

    override fun minimumLayoutSize(parent: Container): Dimension {
        return Dimension(minimumWidth, 0)
    }

    override fun layoutContainer(parent: Container) {
        val we = parent as WatermarkEdit
        if(this.we == null) this.we = we

        val w = we.width
        val h = we.height
        editorRect = calcEditorRect(w, h)
        // The copies keep imageRect and any rectangle passed to fitCentered apart from editorRect,
        // so later changes to one do not alter the other.
        val editorRect2 = editorRect.clone() as Rectangle
        if (we.model.isEmpty()) {
            imageRect = editorRect2
        } else {
            imageRect = GeometryUtils.fitCentered(we.model.getImageSize(), editorRect2.clone() as Rectangle)
        }

        val docSize = we.model.getImageSize()
        // images that fit into the editor are shown unscaled
        val isSmallDoc = docSize.width <= imageRect.width && docSize.height <= imageRect.height
        // A 500x300 document in an 800x600 image area gets 1.0. A 2000x1000 document in an 800x400
        // area gets min(0.4, 0.4) = 0.4.
        viewScale = if (isSmallDoc) {
            1.0
        } else {
            min(imageRect.width.toDouble() / docSize.width, imageRect.height.toDouble() / docSize.height)
        }

        we.onLayoutChanged()
    }

    /**
     * Subclasses can override this to keep part of the container out of the editor area. By
     * default the editor area covers the whole container.
     */
    protected open fun calcEditorRect(containerWidth: Int, containerHeight: Int): Rectangle {
        return Rectangle(0, 0, containerWidth, containerHeight)
    }

    /**
     * A new transform is built on each call, so callers such as getItemTransform can add to it
     * freely. A document point (x, y) maps to (imageRect.x + x*viewScale, imageRect.y +
     * y*viewScale).
     */
    val viewTransform: AffineTransform
        get() {
            val translation = imageRect
            val scale = viewScale
            val transform = AffineTransform()
            transform.translate(translation.getX(), translation.getY())
            transform.scale(scale, scale)
            return transform
        }

    fun getItemTransform(item: WatermarkItem): AffineTransform {
        val we = we ?: return AffineTransform()
        val docSize = we.model.getImageSize()
        val transform = viewTransform
        val itemBounds = item.getBounds(docSize)
        val parent = item.parentGroup
        if (parent != null) {
            val parentBounds = parent.getBounds(docSize)
            val t = item.getBoundsTransform(docSize)
            // Items in a group turn with the group around the group's centre. After that the
            // item's offset and scale inside the group are applied.
            transform.rotate(parent.rotation, parentBounds.getCenterX(), parentBounds.getCenterY())
            transform.translate(t.offsetX, t.offsetY)
            transform.scale(t.scale, t.scale)
            return transform
        }
        // An item outside a group is rotated around the centre of its own bounds in document
        // coordinates.
        transform.rotate(item.rotation, itemBounds.getCenterX(), itemBounds.getCenterY())
        return transform
    }

    companion object {
        /**
         * This scaled width serves as the minimum size and as the fallback preferred width.
         */
        private val minimumWidth = UiScale.scale(600)
    }
}

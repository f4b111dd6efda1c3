/*
 * A horizontal slider that maps positions 0 to 300 logarithmically onto the item's size, from
 * minSize up to maxSize. updateModel derives that mapping from the image and item sizes, and it
 * runs again on every item change through onChanged. Before a drag, rememberSnap records the snap
 * result and the bounds of every item for ScaleAndSnap, and forgetSnap clears them afterwards.
 * doScale applies the new scale and keeps the parent group's top-left corner where it was. The
 * hierarchy, mouse and change handlers each receive this slider.
 */
package com.talsalia.vmark.watermark.items

import com.talsalia.vmark.Settings
import com.talsalia.vmark.ValueListener
import com.talsalia.vmark.controls.wedit.SnapResult
import com.talsalia.vmark.controls.wedit.WatermarkEdit
import com.talsalia.vmark.controls.wedit.WatermarkSnapper
import com.talsalia.vmark.imaging.GeometryUtils
import java.awt.geom.Point2D
import java.util.Vector
import javax.swing.DefaultBoundedRangeModel
import javax.swing.JSlider
import javax.swing.SwingConstants
import kotlin.math.ln

/**
 * Slider for scaling
 */
class ScaleSlider(internal val we: WatermarkEdit, val item: WatermarkItem) :
    JSlider(), ValueListener<WatermarkItem?> {

    internal var snapResult: SnapResult? = null
    /**
     * Lists each top-level item followed by its children, in the order ScaleAndSnap relies on.
     */
    internal val allItems = Vector<SnapTarget>()
    /**
     * This is in image units, matching the surface bounds it is compared with.
     */
    internal var snapDistance = 0.0

    private val range = 300
    internal var baseSize = 0.0
    internal var minSize = 0.0
    private var maxSize = 0.0
    /**
     * This is the exponent of the position mapping, where position = (size - minSize)^log.
     */
    internal var log = 0.0
    private var initialPos = 0
    internal var baseScale = 0.0

    init {
        orientation = SwingConstants.HORIZONTAL
        setPaintTicks(false)
        isFocusable = false
        if (Settings.transparentControls) {
            isOpaque = false
        }
        updateModel()
        addHierarchyListener(ScaleSliderHierarchyListener(this))
        addMouseListener(MouseHandler(this))
        addChangeListener(SliderChangeHandler(this))
    }

    /**
     * The largest size is set by whichever image side the item reaches first at full width.
     * Example: in an 800x600 image, a 200x100 item gives 100*800/200 = 400, which is at most 600,
     * so maxSize is 800.
     */
    fun updateModel() {
        val flag = WatermarkItem.continueFlag()
        val dimension = we.model.getImageSize()

        val size = item.scaledSize
        val transform = item.getBoundsTransform(dimension)
        maxSize = dimension.width.toDouble()
        if (size.height * maxSize / size.width > dimension.height) {
            maxSize = dimension.height.toDouble()
            baseSize = size.height * transform.scale
            if (flag == 0) {
                baseSize = size.width * transform.scale
            }
        } else {
            baseSize = size.width * transform.scale
        }
        // Dividing by viewScale keeps MIN_VISIBLE_SIZE a view-space size. The result is capped at
        // baseSize so the current size stays inside the range.
        minSize = Math.min(
            WatermarkItem.MIN_VISIBLE_SIZE * GeometryUtils.longerSide(size) / GeometryUtils.shorterSide(size) / we.layout.viewScale,
            baseSize
        )
        maxSize = Math.max(maxSize, baseSize)
        // slider positions map logarithmically onto the size range
        log = ln(range.toDouble()) / ln(maxSize - minSize)

        // Since (maxSize - minSize)^log equals range, maxSize maps to position 300 and minSize
        // maps to position 0.
        initialPos = Math.round(Math.pow(baseSize - minSize, log)).toInt()

        baseScale = item.scale
        // The starting position passes through ClampKt.minMax with the bounds 0 and range.
        model = DefaultBoundedRangeModel(ClampKt.minMax(initialPos, 0, range), 0, 0, range)
    }

    internal fun doScale(newScale: Double) {
        val flag = WatermarkItem.returnFlag()

        if (item.parentGroup == null) {
            item.setScale(newScale)
            if (flag == 0)
                return
        }
        // The group's bounds are read before rescaling so the group can be moved back to its old
        // top-left corner, and only then is its layout rebuilt.
        val dimension = we.model.getImageSize()
        val groupBounds = item.parentGroup!!.getSurfaceBounds(dimension)
        item.setScale(newScale)
        item.parentGroup!!.moveTo(dimension, Point2D.Double(groupBounds.x, groupBounds.y))
        item.parentGroup!!.updateLayout(dimension)
    }

    /**
     * Remembers the current snap result and the bounds of all items, grouped ones included
     */
    fun rememberSnap() {
        val dimension = we.model.getImageSize()
        val flag = WatermarkItem.continueFlag()
        val snap = WatermarkSnapper(we.model.getItems(), item, dimension)
        // Five view pixels are converted to image units, so a viewScale of 0.5 gives 10.
        snapDistance = 5.0 / we.layout.viewScale
        val bounds = item.getSurfaceBounds(dimension)

        // Snapping starts from the item's top-left corner, and the result is null when snapping is
        // turned off.
        snapResult = if (we.isSnapEnabled) {
            snap.snap(
                Point2D.Double(bounds.x, bounds.y),
                snapDistance
            )
        } else {
            null
        }
        allItems.clear()
        for (watermarkItem in we.model.getItems()) {
            val itemBounds = watermarkItem.getSurfaceBounds(dimension)
            allItems.add(SnapTarget(watermarkItem, itemBounds))
            if (watermarkItem is GroupedWatermarkItem) {
                for (item1 in watermarkItem.items) {
                    val childBounds = item1.getSurfaceBounds(dimension)
                    allItems.add(SnapTarget(item1, childBounds))
                    if (flag == 0) {
                        break
                    }
                }
            }
            if (flag == 0) {
                break
            }
        }
    }

    fun forgetSnap() {
        snapResult = null
        // Passing null to showGuides clears the snap guides shown during the drag.
        we.showGuides(null)
    }

    /**
     * Both parameters are ignored, so any change to the item rebuilds the whole slider model.
     */
    override fun onChanged(item: WatermarkItem?, property: String?) {
        updateModel()
    }

    companion object {
        private const val serialVersionUID = 4311048381815632733L
    }
}

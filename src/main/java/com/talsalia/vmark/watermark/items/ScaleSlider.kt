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
class ScaleSlider(internal val we: WatermarkEdit, internal val item: WatermarkItem) :
    JSlider(), ValueListener<WatermarkItem?> {

    internal var snapResult: SnapResult? = null
    internal val allItems = Vector<SnapTarget>()
    internal var snapDistance = 0.0

    private val range = 300
    internal var baseSize = 0.0
    internal var minSize = 0.0
    private var maxSize = 0.0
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

    fun updateModel() {
        val flag = WatermarkItem.continueFlag()
        val dimension = we.watermark().canvasSize()

        val size = item.bounds
        val transform = item.transformFor(dimension)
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
        minSize = Math.min(
            WatermarkItem.minimumSize * GeometryUtils.longerSide(size) / GeometryUtils.shorterSide(size) / we.layout.zoom(),
            baseSize
        )
        maxSize = Math.max(maxSize, baseSize)
        // slider positions map logarithmically onto the size range
        log = ln(range.toDouble()) / ln(maxSize - minSize)

        initialPos = Math.round(Math.pow(baseSize - minSize, log)).toInt()

        baseScale = item.scale
        model = DefaultBoundedRangeModel(minMax(initialPos, 0, range), 0, 0, range)
    }

    internal fun doScale(newScale: Double) {
        val flag = WatermarkItem.returnFlag()

        if (item.group() == null) {
            item.applyScale(newScale)
            if (flag == 0)
                return
        }
        val dimension = we.watermark().canvasSize()
        val groupBounds = item.group()!!.boundsIn(dimension)
        item.applyScale(newScale)
        item.group()!!.moveTo(dimension, Point2D.Double(groupBounds.x, groupBounds.y))
        item.group()!!.updateBounds(dimension)
    }

    /**
     * Remembers the current snap result and the bounds of all items, grouped ones included
     */
    fun rememberSnap() {
        val dimension = we.watermark().canvasSize()
        val flag = WatermarkItem.continueFlag()
        val snap = WatermarkSnapper(we.watermark().items(), item, dimension)
        snapDistance = 5.0 / we.layout.zoom()
        val bounds = item.boundsIn(dimension)

        snapResult = if (we.snappingEnabled()) {
            snap.snap(
                Point2D.Double(bounds.x, bounds.y),
                snapDistance
            )
        } else {
            null
        }
        allItems.clear()
        for (watermarkItem in we.watermark().items()) {
            val itemBounds = watermarkItem.boundsIn(dimension)
            allItems.add(SnapTarget(watermarkItem, itemBounds))
            if (watermarkItem is GroupedWatermarkItem) {
                for (item1 in watermarkItem.items) {
                    val childBounds = item1.boundsIn(dimension)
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

    fun forgetSpan() {
        snapResult = null
        we.showSnapLines(null)
    }

    override fun changed(item: WatermarkItem?, property: String?) {
        updateModel()
    }

    companion object {
        private const val serialVersionUID = 4311048381815632733L
    }
}

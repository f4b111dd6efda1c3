/*
 * Collects guide lines for dragging a watermark item over an image and pulls a proposed position
 * onto them. The constructor adds the image's edges and centre lines, then guides built from other
 * watermarks. snap tests these zones in insertion order, shifting the item so the anchor point
 * each zone names lies on the zone's line, with each axis taken by the first close zone that moves
 * it.
 */
package com.talsalia.vmark.controls.wedit

import com.talsalia.vmark.Notifier
import com.talsalia.vmark.watermark.items.GroupedWatermarkItem
import com.talsalia.vmark.watermark.items.WatermarkItem
import java.awt.Dimension
import java.awt.geom.Point2D
import java.awt.geom.Rectangle2D
import java.util.Vector

class WatermarkSnapper(watermarks: List<WatermarkItem>?, item: WatermarkItem, imageSize: Dimension) {
    /**
     * Order matters: snap walks this list front to back, so image guides outrank item guides.
     */
    private val snapZones = Vector<SnapZone>()
    private val cachedItemBounds: Rectangle2D.Double
    init {
        val snappingDisabled = WatermarkEdit.isSnapSuppressedByDefault()
        // on the picture, as the dragged point (a group member's own bounds lie in its group's space)
        cachedItemBounds = item.getSurfaceBounds(imageSize)
        val width = imageSize.width
        val height = imageSize.height
        // Image top edge, matched against the item's top-centre anchor (ratio 0.5, 0.0) and moving
        // only y; the next five calls do the same for bottom, left, right and both centre lines.
        addSnapZone(SnapZone(0.0, 0.0, width.toDouble(), 0.0, 0.5, 0.0, false, true))
        addSnapZone(SnapZone(0.0, height.toDouble(), width.toDouble(), height.toDouble(), 0.5, 1.0, false, true))
        addSnapZone(SnapZone(0.0, 0.0, 0.0, height.toDouble(), 0.0, 0.5, true, false))
        addSnapZone(SnapZone(width.toDouble(), 0.0, width.toDouble(), height.toDouble(), 1.0, 0.5, true, false))
        addSnapZone(SnapZone(0.0, (height / 2).toDouble(), width.toDouble(), (height / 2).toDouble(), 0.5, 0.5, false, true))
        addSnapZone(SnapZone((width / 2).toDouble(), 0.0, (width / 2).toDouble(), height.toDouble(), 0.5, 0.5, true, false))

        watermarks?.let { wms ->
            for (watermark in wms) {
                var candidate: WatermarkItem = watermark
                guides@ while (true) {
                    // The dragged item is left out only when snapping starts suppressed.
                    if (candidate === item && snappingDisabled) break

                    // a group contributes the guides of its members instead of its own
                    if (watermark is GroupedWatermarkItem) {
                        val groupItems = watermark.items
                        var index = 0
                        while (index < groupItems.size) {
                            val gItem = groupItems[index]
                            candidate = gItem
                            if (!snappingDisabled) continue@guides
                            if (!(gItem === item && snappingDisabled)) addItemGuides(gItem, imageSize)
                            index++
                            if (!snappingDisabled) break
                        }
                        if (snappingDisabled) break
                    }

                    addItemGuides(watermark, imageSize)
                    break
                }
                if (!snappingDisabled) break
            }
        }

        // With no current Notifier, stores the opposite of the default read above as the
        // suppression flag that snap checks.
        if (Notifier.current() == null) {
            WatermarkEdit.setSnapSuppressed(!snappingDisabled)
        }
    }
    fun snap(newPos: Point2D, proximity: Double): SnapResult? {
        // The width and height of these bounds give each zone's anchor offset below.
        cachedItemBounds.x = newPos.x
        val snapSuppressed = WatermarkEdit.isSnapSuppressed()
        cachedItemBounds.y = newPos.y
        val dst = Vector<SnapZone>()
        // Working copy, so the caller's point is not changed.
        val newPt = (newPos.clone() as Point2D.Double)
        if (snapSuppressed) return null
        var xOccupied = false
        var yOccupied = false
        for (snapZone in snapZones) {
            if (xOccupied && yOccupied) break
            // skip a zone whose only snapping axis has already been taken
            if ((xOccupied && snapZone.snapsX() && !snapZone.snapsY()) || (yOccupied && !snapZone.snapsX() && snapZone.snapsY())) continue
            // Example: a 100x40 item at (695,200) with ratio (1.0, 0.5) has its anchor at
            // (795,220); a guide at x=800 is 5 away, so with proximity 5 or more x becomes 800 -
            // 100 = 700 and y stays 200.
            val xOffs = cachedItemBounds.width * snapZone.ratio().x
            val yOffs = cachedItemBounds.height * snapZone.ratio().y
            val ptOnItemX = newPt.x + xOffs
            val ptOnItemY = newPt.y + yOffs
            // Distance to the infinite line, matching the unclamped projection in
            // nearestPointOnLine.
            val lineDist = snapZone.line().ptLineDist(ptOnItemX, ptOnItemY)
            if (lineDist <= proximity) {
                val snapPt = LineSnapMath.nearestPointOnLine(snapZone.line(), ptOnItemX, ptOnItemY)
                snapPt.x -= xOffs
                snapPt.y -= yOffs
                if (!xOccupied && snapZone.snapsX()) {
                    newPt.x = snapPt.x
                    xOccupied = true
                }
                if (!yOccupied && snapZone.snapsY()) {
                    newPt.y = snapPt.y
                    yOccupied = true
                }
                dst.add(snapZone)
            }
        }

        // Null both when suppressed and when no zone was close enough.
        return if (dst.size > 0) SnapResult(dst, newPt) else null
    }
    /**
     * Adds six full-length guides for an item: both centre lines and all four edges, each paired
     * with the matching anchor on the dragged item.
     */
    private fun addItemGuides(item: WatermarkItem, canvasSize: Dimension) {
        val width = canvasSize.width
        val height = canvasSize.height
        val itemBounds = item.getSurfaceBounds(canvasSize)
        val top = itemBounds.y
        val centerY = itemBounds.centerY
        val bottom = itemBounds.maxY
        val left = itemBounds.x
        val centerX = itemBounds.centerX
        val right = itemBounds.maxX
        addSnapZone(SnapZone(0.0, centerY, width.toDouble(), centerY, 0.5, 0.5, false, true))
        addSnapZone(SnapZone(centerX, 0.0, centerX, height.toDouble(), 0.5, 0.5, true, false))
        addSnapZone(SnapZone(0.0, top, width.toDouble(), top, 0.5, 0.0, false, true))
        addSnapZone(SnapZone(0.0, bottom, width.toDouble(), bottom, 0.5, 1.0, false, true))
        addSnapZone(SnapZone(left, 0.0, left, height.toDouble(), 0.0, 0.5, true, false))
        addSnapZone(SnapZone(right, 0.0, right, height.toDouble(), 1.0, 0.5, true, false))
    }
    private fun addSnapZone(zone: SnapZone) {
        // Vector.contains compares with equals, so a zone equal to one already held is not added
        // twice.
        if (!snapZones.contains(zone)) snapZones.add(zone)
    }
}

/*
 * Projects a point onto the line through two endpoints, optionally clamping the result to the
 * segment.
 */
package com.talsalia.vmark.controls.wedit

import java.awt.geom.Line2D
import java.awt.geom.Point2D

object LineSnapMath {
    fun nearestPointOnLine(line: Line2D, px: Double, py: Double): Point2D.Double {
        // Unclamped, so the result may lie past either endpoint.
        return clampToSegment(line.x1, line.y1, line.x2, line.y2, px, py, false)
    }
    fun clampToSegment(x1: Double, y1: Double, x2: Double, y2: Double, px: Double, py: Double, boundParams: Boolean): Point2D.Double {
        val segmentDeltaX = x2 - x1
        val segmentDeltaY = y2 - y1
        val pointDeltaX = px - x1
        val pointDeltaY = py - y1

        // For (0,0)-(10,0) and point (15,4) this is 150/100 = 1.5, giving (15,0), or (10,0) when
        // clamped to 1.
        val projectionScale = (pointDeltaX * segmentDeltaX + pointDeltaY * segmentDeltaY) / (segmentDeltaX * segmentDeltaX + segmentDeltaY * segmentDeltaY)
        var scale = projectionScale

        if (boundParams) {
            if (scale < 0) scale = 0.0
            if (scale > 1) scale = 1.0
        }

        return Point2D.Double(x1 + segmentDeltaX * scale, y1 + segmentDeltaY * scale)
    }
}

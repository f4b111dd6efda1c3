package com.talsalia.vmark.controls.wedit

import java.awt.geom.Point2D

/**
 * Outcome of a snap: the zones the item snapped to and the corrected position of its origin.
 */
data class SnapResult(val items: List<SnapZone>, val point: Point2D.Double)

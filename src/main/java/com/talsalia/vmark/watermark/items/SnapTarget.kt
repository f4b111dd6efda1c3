package com.talsalia.vmark.watermark.items

import java.awt.geom.Rectangle2D

/**
 * An item the size slider can snap to, with its bounds on the picture when the drag began.
 */
data class SnapTarget(val item: WatermarkItem, val bounds: Rectangle2D.Double)

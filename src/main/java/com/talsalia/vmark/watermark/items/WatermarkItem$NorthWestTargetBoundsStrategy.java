package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.imaging.ImageSize;
import java.awt.Dimension;
import java.awt.geom.Point2D;

public
class WatermarkItem$NorthWestTargetBoundsStrategy
        extends WatermarkItem$TargetBoundsStrategy {


    private static
    final long serialVersionUID = 300619173348894285L;

    public
    WatermarkItem$NorthWestTargetBoundsStrategy(final WatermarkItem owningInstance) {
        super(owningInstance);
        this.owningInstance = owningInstance;
    }

    @Override
    public
    Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize) {
        final Point2D.Double value = new Point2D.Double();
        value.x = owningInstance.x;
        value.y = owningInstance.y;
        return value;
    }

    @Override
    public
    Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, final Point2D.Double origin) {
        final Point2D.Double value = new Point2D.Double();
        value.x = origin.x;
        value.y = origin.y;
        return value;
    }

    private final 
    WatermarkItem owningInstance;
}

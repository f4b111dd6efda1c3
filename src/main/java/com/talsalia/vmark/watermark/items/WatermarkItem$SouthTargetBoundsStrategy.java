package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.imaging.ImageSize;
import java.awt.Dimension;
import java.awt.geom.Point2D;

public
class WatermarkItem$SouthTargetBoundsStrategy
        extends WatermarkItem$TargetBoundsStrategy {


    private static
    final long serialVersionUID = 5650715570429495172L;

    public
    WatermarkItem$SouthTargetBoundsStrategy(final WatermarkItem owningInstance) {
        super(owningInstance);
        this.owningInstance = owningInstance;
    }

    @Override
    public
    Point2D.Double computePosition(final Dimension drawingSurfaceSize,
                                   final ImageSize watermarkSize) {
        final Point2D.Double value = new Point2D.Double();
        value.x = alignCenterX(drawingSurfaceSize, watermarkSize, owningInstance.x);
        value.y = alignEndY(drawingSurfaceSize, watermarkSize, owningInstance.y);
        return value;
    }

    @Override
    public
    Point2D.Double computePosition(final Dimension drawingSurfaceSize,
                                   final ImageSize watermarkSize,
                                   final Point2D.Double origin) {
        final Point2D.Double value = new Point2D.Double();
        value.x = unalignCenterX(drawingSurfaceSize, watermarkSize, origin.x);
        value.y = alignEndEdgeY(drawingSurfaceSize, watermarkSize, origin.y);
        return value;
    }

    private final 
    WatermarkItem owningInstance;
}

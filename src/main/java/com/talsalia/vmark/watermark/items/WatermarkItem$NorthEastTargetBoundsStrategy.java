package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.imaging.ImageSize;
import java.awt.Dimension;
import java.awt.geom.Point2D;

public
class WatermarkItem$NorthEastTargetBoundsStrategy
        extends WatermarkItem$TargetBoundsStrategy {


    private static
    final long serialVersionUID = -8148212368667887937L;

    public
        WatermarkItem$NorthEastTargetBoundsStrategy(final WatermarkItem owningInstance) {
        super(owningInstance);
        this.owningInstance = owningInstance;
    }

    @Override
    public
    Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize) {
        final Point2D.Double value = new Point2D.Double();
        value.x = alignEndX(drawingSurfaceSize, watermarkSize, owningInstance.x);
        value.y = owningInstance.y;
        return value;
    }

    @Override
    public
    Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, final Point2D.Double origin) {
        final Point2D.Double value = new Point2D.Double();
        value.x = alignEndEdgeX(drawingSurfaceSize, watermarkSize, origin.x);
        value.y = origin.y;
        return value;
    }

    private final 
    WatermarkItem owningInstance;
}

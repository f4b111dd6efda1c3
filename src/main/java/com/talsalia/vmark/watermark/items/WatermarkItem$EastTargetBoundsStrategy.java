package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.imaging.ImageSize;
import java.awt.Dimension;
import java.awt.geom.Point2D;

public
class WatermarkItem$EastTargetBoundsStrategy
        extends WatermarkItem$TargetBoundsStrategy {


    private static
    final long serialVersionUID = -1788929344189555971L;

    public
        WatermarkItem$EastTargetBoundsStrategy(final WatermarkItem owningInstance) {
        super(owningInstance);
        this.owningInstance = owningInstance;
    }

    @Override
    public
    Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize) {
        final Point2D.Double value = new Point2D.Double();
        value.x = alignEndX(drawingSurfaceSize, watermarkSize, owningInstance.x);
        value.y = alignCenterY(drawingSurfaceSize, watermarkSize, owningInstance.y);
        return value;
    }

    @Override
    public
    Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, final Point2D.Double origin) {
        final Point2D.Double value = new Point2D.Double();
        value.x = alignEndEdgeX(drawingSurfaceSize, watermarkSize, origin.x);
        value.y = unalignCenterY(drawingSurfaceSize, watermarkSize, origin.y);
        return value;
    }

    private final 
    WatermarkItem owningInstance;
}

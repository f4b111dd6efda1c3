package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.imaging.GeometryUtils;
import com.talsalia.vmark.imaging.ImageSize;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

public abstract
class WatermarkItem$TargetBoundsStrategy
        implements Serializable {


    private static
    final long serialVersionUID = 8051845174659960636L;

    public
    WatermarkItem$TargetBoundsStrategy(WatermarkItem owningInstance) {
        this.owningInstance = owningInstance;
    }

    public abstract
    Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize);

    public abstract
    Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, final Point2D.Double origin);

    public
    AffineTransform computeTransform(final Dimension backgroundSize) {
        int parameterIndex = WatermarkItem.getPrimaryFlowFlag();
        final AffineTransform afT = new AffineTransform();
        if (!owningInstance.isAutoScaled())
            return afT;

        Rectangle2D.Double boundingBox = owningInstance.computeItemBounds(backgroundSize);
        if (owningInstance.rotationAngle > 0)
            boundingBox = GeometryUtils.transformedBounds(boundingBox, owningInstance.getRotationTransform());

        double scale;

        final double scaleX = 1.0 - owningInstance.relativeLeft - owningInstance.relativeRight;
        final double scaleY = 1.0 - owningInstance.relativeTop - owningInstance.relativeBottom;
        scale = Math.sqrt(scaleX * scaleY * backgroundSize.width * backgroundSize.height
                          / owningInstance.absoluteWidth / owningInstance.absoluteHeight);

        Point2D.Double newBoxLocation = computeScaledOrigin(backgroundSize, boundingBox, scale);
        double scaledWidth = boundingBox.width * scale;
        double scaledHeight = boundingBox.height * scale;
        if (scaledWidth > backgroundSize.width ||
            scaledHeight > backgroundSize.height) {
            final double width1 = scaleX * backgroundSize.width;
            final double height1 = boundingBox.height * width1 / boundingBox.width;
            final double height2 = scaleY * backgroundSize.height;
            final double width2 = boundingBox.width * height2 / boundingBox.height;
            boolean useWidth1;
            if (width1 <= backgroundSize.width && height1 <= backgroundSize.height &&
                width2 <= backgroundSize.width && height1 <= backgroundSize.height) {
                useWidth1 = width1 > width2;
                if (parameterIndex == 0)
                    useWidth1 = width1 <= backgroundSize.width && height1 <= backgroundSize.height;
            } else {
                useWidth1 = width1 <= backgroundSize.width && height1 <= backgroundSize.height;
            }
            if (useWidth1)
                scale = width1 / boundingBox.width;
            else
                scale = width2 / boundingBox.width;
            newBoxLocation = computeScaledOrigin(backgroundSize, boundingBox, scale);
        }
        if (Math.abs(scale - 1.0) < 0.001)
            return afT;
        afT.translate(newBoxLocation.x, newBoxLocation.y);
        afT.scale(scale, scale);
        afT.translate(-boundingBox.x, -boundingBox.y);
        return afT;
    }

    private
    Point2D.Double computeScaledOrigin(final Dimension drawingSurfaceSize, final Rectangle2D.Double itemBounds, double scale) {
        int parameterIndex = WatermarkItem.getSecondaryFlowFlag();
        Point2D.Double scaledItemOrigin = new Point2D.Double();
        double scaledWidth = itemBounds.width * scale;
        double scaledHeight = itemBounds.height * scale;
        // Anchor indices 1, 4, 7 lie on the left, 2, 5, 8 in the middle, 3, 6, 9 on the right.
        switch (AnchorIndexMap.anchorIndex[owningInstance.getAnchor().ordinal()]) {
            case 1:
            case 4:
            case 7:
                scaledItemOrigin.x = scale * owningInstance.absoluteLeft;
                if (parameterIndex == 0)
                    break;

            case 2:
            case 5:
            case 8:
                scaledItemOrigin.x = (owningInstance.relativeLeft + owningInstance.absoluteWidth / 2.0 / (owningInstance.absoluteWidth + owningInstance.absoluteLeft + owningInstance.absoluteRight)) *
                                     drawingSurfaceSize.width - (scaledWidth / 2.0);
                if (parameterIndex == 0) break;

            case 3:
            case 6:
            case 9:
                scaledItemOrigin.x = drawingSurfaceSize.width - scaledWidth - scale * owningInstance.absoluteRight;
                break;
        }

        // Anchor indices 1, 2, 3 lie at the top, 4, 5, 6 in the middle, 7, 8, 9 at the bottom.
        switch (AnchorIndexMap.anchorIndex[owningInstance.getAnchor().ordinal()]) {
            case 1:
            case 2:
            case 3:
                scaledItemOrigin.y = scale * owningInstance.absoluteTop;
                if (parameterIndex == 0)
                    break;

            case 4:
            case 5:
            case 6:
                scaledItemOrigin.y = (owningInstance.relativeTop + owningInstance.absoluteHeight / 2.0 / (owningInstance.absoluteHeight + owningInstance.absoluteTop + owningInstance.absoluteBottom)) *
                                     drawingSurfaceSize.height - (scaledHeight / 2.0);
                if (parameterIndex == 0) break;

            case 7:
            case 8:
            case 9:
                scaledItemOrigin.y = drawingSurfaceSize.height - scaledHeight - scale * owningInstance.absoluteBottom;
                break;
        }
        return scaledItemOrigin;
    }

    double alignCenterX(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double subjectX) {
        return subjectX + ((drawingSurfaceSize.getWidth() - watermarkSize.getWidth()) / 2);
    }

    double unalignCenterX(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double origin) {
        return origin - ((drawingSurfaceSize.getWidth() - watermarkSize.getWidth()) / 2);
    }

    double alignCenterY(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double subjectY) {
        return subjectY + ((drawingSurfaceSize.getHeight() - watermarkSize.getHeight()) / 2);
    }

    double unalignCenterY(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double origin) {
        return origin - ((drawingSurfaceSize.getHeight() - watermarkSize.getHeight()) / 2);
    }

    double alignEndX(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double subjectX) {
        return drawingSurfaceSize.getWidth() - watermarkSize.getWidth() - subjectX;
    }

    double alignEndEdgeX(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double origin) {
        return drawingSurfaceSize.getWidth() - watermarkSize.getWidth() - origin;
    }

    double alignEndY(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double subjectY) {
        return drawingSurfaceSize.getHeight() - watermarkSize.getHeight() - subjectY;
    }

    double alignEndEdgeY(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double origin) {
        return drawingSurfaceSize.getHeight() - watermarkSize.getHeight() - origin;
    }

    private final 
    WatermarkItem owningInstance;
}

package com.talsalia.vmark.watermark;

import com.talsalia.vmark.imaging.ImageSize;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * The nine points of a picture an item can be placed from, row by row from the top left.
 */
public enum Anchor {
    NORTHWEST, NORTH, NORTHEAST, WEST, CENTER, EAST, SOUTHWEST, SOUTH, SOUTHEAST;

    /** 0 left, 1 centre, 2 right. */
    public int column() {
        return ordinal() % 3;
    }

    /** 0 top, 1 middle, 2 bottom. */
    public int row() {
        return ordinal() / 3;
    }

    /** Two items at these anchors cannot share one group placed from a single anchor. */
    public boolean conflictsWith(Anchor other) {
        return other != null && other != this;
    }

    /**
     * The offset from this anchor of a box of the given size whose top-left corner lies at origin:
     * measured from the left/top edge, from the centre, or from the right/bottom edge.
     */
    public Point2D.Double toOffset(Dimension surface, ImageSize size, Point2D.Double origin) {
        Point2D.Double offset = new Point2D.Double();
        switch (column()) {
            case 0: offset.x = origin.x; break;
            case 1: offset.x = origin.x - (surface.getWidth() - size.getWidth()) / 2; break;
            default: offset.x = surface.getWidth() - size.getWidth() - origin.x; break;
        }
        switch (row()) {
            case 0: offset.y = origin.y; break;
            case 1: offset.y = origin.y - (surface.getHeight() - size.getHeight()) / 2; break;
            default: offset.y = surface.getHeight() - size.getHeight() - origin.y; break;
        }
        return offset;
    }
}

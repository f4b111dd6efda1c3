/*
 * A mutable `Dimension2D` holding width and height as doubles, with value-based equality, hashing,
 * and a bracketed text form.
 */
package com.talsalia.vmark.imaging;

import java.awt.geom.Dimension2D;

public class ImageSize extends Dimension2D {
    public double width,height;

    public ImageSize() {
    }

    public ImageSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The ints are widened to double, so `new ImageSize(3, 4)` equals `new ImageSize(3.0, 4.0)`.
     */
    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public double getWidth() {
        return this.width;
    }

    @Override
    public double getHeight() {
        return this.height;
    }

    @Override
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        // The doubles are compared exactly, so sizes from different arithmetic may differ in their
        // last bits and count as unequal.
        if (obj != null && obj instanceof ImageSize) {
            ImageSize s = (ImageSize)obj;
            return s.width == width && s.height == height;
        }
        // Non-`ImageSize` arguments fall back to the inherited `equals`.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Both coordinates are mixed in, so swapping width and height normally changes the hash.
        return Double.hashCode(width) * 31 + Double.hashCode(height);
    }

    @Override
    public String toString() {
        // A 640×480 size prints as `[640.0,480.0]`.
        return "["+this.width+","+this.height+"]";
    }
}

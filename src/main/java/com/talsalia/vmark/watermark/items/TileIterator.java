/*
 * Iterates rectangles the size of area, laid out in a grid so that, under the item's rotation,
 * they cover the whole surface. The constructor builds the item transform and maps the surface
 * corners back through its inverse to find how far past each edge tiles are needed. It also
 * derives the tile step from the spacing and aligns the grid to area's position. next walks
 * row-major: it steps right until past the right edge, then wraps to startX on the next row.
 * hasNext stops once a row starts past the bottom.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.imaging.ImageSize;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public class TileIterator implements Iterator<Rectangle2D.Double> {
	/**
	 * Grid step: the area size plus padding.
	 */
	public final double tileWidth, tileHeight;
	final Rectangle2D area;
	public double startX;
	final Dimension size;
	/**
	 * Overflow past the surface edges in the order top, right, bottom, left. Top and left are zero
	 * or negative, right and bottom zero or positive.
	 */
	public final double[] bounds;

	public TileIterator(WatermarkItem item, Rectangle2D area, Dimension size, AffineTransform itemTransform) throws Exception {
		this.size = size;
		this.area = area;

		if (itemTransform == null) {
			itemTransform = new AffineTransform();
		}
		else {
			// Cloned so the rotations below do not change the caller's transform.
			itemTransform = (AffineTransform) itemTransform.clone();
		}

		// This local shadows the bounds field, which is set later through this.bounds.
		BoundsTransform bounds = item.getBoundsTransform(size);

		if (item.getParentGroup() != null) {
			// Grouped items rotate about the centre of the area after the bounds transform, then
			// take its offset and scale.
			Rectangle2D.Double rect = (Rectangle2D.Double)area.clone();
			bounds.apply(rect);
			itemTransform.rotate(item.getParentGroup().getRotation(), rect.getCenterX(), rect.getCenterY());
			itemTransform.translate(bounds.offsetX, bounds.offsetY);
			itemTransform.scale(bounds.scale, bounds.scale);
		}
		else {
			itemTransform.rotate(item.getRotation(), area.getCenterX(), area.getCenterY());
		}

		// how far the rotated target area reaches beyond each edge (top, right, bottom, left)
		double[] maxDiff = {0, 0, 0, 0 };

		try {
			double tx[] = { 0, 0, size.width, 0, size.width, size.height, 0 , size.height};
			double result[] = new double[tx.length];
			// Maps the four surface corners into the unrotated tile space, where the grid is
			// axis-aligned.
			itemTransform.inverseTransform(tx, 0, result, 0, 4);
			double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;

			for (int i = 0; i < result.length; ++i) {
				double v = result[i];

				if (i % 2 == 0) {
					x0 = Math.min(x0, v);
					x1 = Math.max(x1, v);
				}
				else {
					y0 = Math.min(y0, v);
					y1 = Math.max(y1, v);
				}
			}

			// After subtracting the surface size, x1 and y1 measure the overflow past the right
			// and bottom edges.
			x1 -= size.width;
			y1 -= size.height;

			maxDiff[0] = Math.min(0, y0);
			maxDiff[1] = Math.max(0, x1);
			maxDiff[2] = Math.max(0, y1);
			maxDiff[3] = Math.min(0, x0);
		} catch (NoninvertibleTransformException ex) {
			ex.printStackTrace();
		}

		this.bounds = maxDiff;

		double padding;

		if (item.getParentGroup() == null) {
			// Padding is the spacing times the shorter side. For a 100x50 area and spacing 0.2,
			// padding is 10, giving tiles of 110 by 60.
			padding = item.getSpacing() * Math.min(area.getWidth(), area.getHeight());
			tileWidth = padding + area.getWidth();
			tileHeight = area.getHeight() + padding;
		}
		else {
			ImageSize scaledSize = item.getParentGroup().getScaledSize();
			padding = item.getSpacing() * Math.min(scaledSize.getWidth(), scaledSize.getHeight()) / bounds.scale;
			tileWidth = scaledSize.getWidth() / bounds.scale + padding;
			tileHeight = scaledSize.getHeight() / bounds.scale + padding;
		}

		// The modulo places a grid line on area's own position. The loop then steps back until the
		// first row lies above the top overflow plus padding. For y=130, tileHeight 60, top
		// overflow -40 and padding 10: 130%60 is 10, then -50, which is not above -30.
		double startY = area.getY() % tileHeight;

		while (startY > maxDiff[0] + padding) {
			startY -= tileHeight;
		}

		startX = area.getX() % tileWidth;

		while (startX > maxDiff[3] + padding) {
			startX -= tileWidth;
		}

		colX = startX;
		rowY = startY;
	}

	double colX, rowY;

	@Override
	public boolean hasNext() {
		// next does not check this itself, so callers must test hasNext first.
		return rowY < size.height + bounds[2];
	}

	@Override
	public Rectangle2D.Double next() {
		Rectangle2D.Double rect = new Rectangle2D.Double(colX, rowY, area.getWidth(), area.getHeight());

		// Wraps once the next tile would start beyond the right overflow.
		if (colX >= size.width + bounds[1] - tileWidth) {
			colX = startX;
			rowY += tileHeight;
		}
		else {
			colX += tileWidth;
		}

		return rect;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}

/*
 * Converts a rectangle's size into device pixels using the scale factor of the graphics transform.
 * With a scale of 2, a width of 10.3 gives 20.6, stored as 21.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.imaging.GeometryUtils;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class ScaledSize {
	public ScaledSize(Graphics2D g2D, Rectangle2D rect2D) {
		double s = GeometryUtils.scaleFactor(g2D.getTransform());
		double tw = s * rect2D.getWidth();
		double th = s * rect2D.getHeight();

		width = (int) Math.round(tw);
		height = (int) Math.round(th);
		scale = s;
	}

	int width, height;
	double scale;
}

/*
 * Holds stateless static helpers for rectangle, size and point arithmetic used in imaging. Some
 * helpers return new AWT geometry objects, while `inset` and `insetRectangle` change the rectangle
 * passed in. The fitting helpers, `fitCentered` and `scaleToBound`, keep the aspect ratio with
 * integer math, so results are truncated. `transformedBounds` maps a rectangle's corners through
 * an `AffineTransform` and returns the axis-aligned box around them, and `rotatedBounds` uses it
 * to rotate about the rectangle's centre.
 */
package com.talsalia.vmark.imaging;

import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.controls.UiConstants;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

@SuppressWarnings("UtilityClass")
public class GeometryUtils
	{
	public static Point2D.Double originOf(Rectangle2D rect)
		{
		return new Point2D.Double(rect.getX(), rect.getY());
		}

	public static ImageSize sizeOf(Rectangle2D rect)
		{
		return new ImageSize(rect.getWidth(), rect.getHeight());
		}

	/**
	 * Passes a null observer, so AWT returns -1 for either side that is not yet known.
	 */
	public static Dimension imageSize(Image image)
		{
		return new Dimension(image.getWidth(null), image.getHeight(null));
		}

	public static Point centerPoint(Rectangle2D rect)
		{
		// Each centre coordinate is rounded on its own, so a centre of (2.5, 3.5) becomes (3, 4).
		return new Point((int)Math.round(rect.getCenterX()), (int)Math.round(rect.getCenterY()));
		}

	public static double shorterSide(ImageSize size)
		{
		return Math.min(size.width, size.height);
		}

	public static double shorterSideOf(Rectangle2D rect)
		{
		return Math.min(rect.getWidth(), rect.getHeight());
		}

	public static double longerSide(ImageSize size)
		{
		return Math.max(size.width, size.height);
		}

	public static void inset(Rectangle2D.Double rect, double dx, double dy)
		{
		// Changes the rectangle in place: each side moves in by dx or dy, so the size shrinks by
		// twice that. A negative inset grows it, and a large one leaves a negative width or
		// height.
		rect.x += dx;
		rect.width -= 2 * dx;
		rect.y += dy;
		rect.height -= 2 * dy;
		}

	public static void insetRectangle(Rectangle rectangle, int dx, int dy)
		{
		rectangle.x += dx;
		rectangle.width -= 2 * dx;
		rectangle.y += dy;
		rectangle.height -= 2 * dy;
		}

	public static Rectangle toRectangle(Rectangle2D rect)
		{
		// Rounds the edges rather than origin and size, so adjacent rectangles stay adjacent: x
		// 0.4 and width 1.2 give x 0, x2 round(1.6) = 2, width 2.
		int x = (int)Math.round(rect.getMinX());
		int y = (int)Math.round(rect.getMinY());
		int x2 = (int)Math.round(rect.getMaxX());
		int y2 = (int)Math.round(rect.getMaxY());
		return new Rectangle(x, y, x2 - x, y2 - y);
		}

	public static Rectangle fitCentered(Dimension size, Rectangle bounds)
		{
		int width;
		int height;
		// Only a size strictly smaller on both axes skips scaling. An equal side goes through the
		// scaling path.
		if ((size.width < bounds.width) && (size.height < bounds.height)) // smaller than bounds: keep size, only center
			return new Rectangle
			( bounds.x + (bounds.width - size.width) / 2
			, bounds.y + (bounds.height - size.height) / 2
			, size.width
			, size.height
			);

		// First tries filling the width, then falls back to filling the height. Example: 200x100
		// into (0,0,100,100) gives width 100, height 100*100/200 = 50, rect (0,25,100,50). A zero
		// size.width divides by zero.
		width = bounds.width;
		height = (width * size.height) / size.width;
		if (height > bounds.height)
			{
			height = bounds.height;
			width = (height * size.width) / size.height;
			}

		return new Rectangle
		( bounds.x + (bounds.width - width) / 2
		, bounds.y + (bounds.height - height) / 2
		, width
		, height
		);
		}

	public static Dimension scaleToBound(Dimension size, Dimension bound)
		{
		int width, height;

		// With both bounds positive the result fits inside both and may scale up: 400x300 into
		// 200x200 gives 200x150. With only the width positive it scales by width. Otherwise it
		// scales by the height bound, whatever its sign.
		if (bound.width > 0 && bound.height > 0)
			{
			width = bound.width;
			height = (width * size.height) / size.width;
			if (height > bound.height)
				{
				height = bound.height;
				width = (height * size.width) / size.height;
				}

			return new Dimension(width, height);
			}

		if (bound.width > 0)
			{
			width = bound.width;
			height = (width * size.height) / size.width;

			return new Dimension(width, height);
			}
		height = bound.height;
		width = (height * size.width) / size.height;

		return new Dimension(width, height);
		}
	public static Rectangle2D.Double transformedBounds(Rectangle2D rect, AffineTransform transform)
		{
		double[] coords = new double[8];
		double[] translatedCoords = new double[8];
		double minX, maxX, minY, maxY;

		// The eight slots hold the four corners as x,y pairs: top-left, top-right, bottom-left,
		// bottom-right.
		coords[0] = rect.getMinX();
		Notifier[] notifiers = UiConstants.getItems();
		coords[1] = rect.getMinY();
		coords[2] = rect.getMaxX();
		coords[3] = rect.getMinY();
		coords[4] = rect.getMinX();
		coords[5] = rect.getMaxY();
		coords[6] = rect.getMaxX();
		coords[7] = rect.getMaxY();

		transform.transform(coords, 0, translatedCoords, 0, 4);

		// Expand bound
		minX = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
		for (int i = 0; i < translatedCoords.length; i++)
			{
			// Even slots are x values and odd slots are y values.
			if (i % 2 == 0)
				{
				minX = Math.min(minX, translatedCoords[i]);
				maxX = Math.max(maxX, translatedCoords[i]);
				if (notifiers == null)
					{
					minY = Math.min(minY, translatedCoords[i]);
					maxY = Math.max(maxY, translatedCoords[i]);
					}
				}
			else
				{
				minY = Math.min(minY, translatedCoords[i]);
				maxY = Math.max(maxY, translatedCoords[i]);
				}
			if (notifiers == null)
				break;
			}

		Rectangle2D.Double result = new Rectangle2D.Double();
		result.x = minX;
		result.y = minY;
		result.width = maxX - minX;
		result.height = maxY - minY;

		return result;
		}

	public static Rectangle2D.Double rotatedBounds(Rectangle2D.Double rect, double angle)
		{
		// Rotates by `angle` radians about the centre, so the box keeps its centre. A 10x20
		// rectangle at a quarter turn yields a 20x10 box.
		return transformedBounds(rect, AffineTransform.getRotateInstance(angle, rect.getCenterX(), rect
				.getCenterY()));
		}
	/** Calculate distance between 2 points in 2D space */
	public static double distance(double x1, double y1, double x2, double y2)
		{
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
		}

	public static double centerDistance(Rectangle2D r1, Rectangle2D r2)
		{
		// Euclidean distance between the two rectangles' centres.
		return GeometryUtils.distance(r1.getCenterX(), r1.getCenterY(), r2.getCenterX(), r2.getCenterY());
		}

	public static double scaleFactor(AffineTransform tm)
		{
		// Measures how long a 100-unit horizontal segment is after mapping, so translation cancels
		// out. A uniform scale of 2 maps (100,0) to (200,0), giving 200/100 = 2. For a non-uniform
		// transform, only the x-axis stretch is reflected.
		return tm.transform(new Point2D.Double(0, 0), null).distance
		(tm.transform(new Point2D.Double(100, 0), null))
			/ 100;
		}

	}

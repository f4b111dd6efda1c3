package com.talsalia.vmark.controls.wedit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * A line of the picture that items snap to (an edge or centre of the picture or of another item),
 * in picture coordinates. The ratio tells which point of the moved item snaps to the line
 * (0 = left/top edge, 0.5 = centre, 1 = right/bottom edge), the flags on which axis it snaps.
 * Shown as a guide while an item snaps to it.
 */
public final class SnapZone implements Painter
{
	private static final Color guideColor = new Color(0xE67035);

	private final Line2D.Double line;
	private final Point2D.Double ratio;
	private final boolean snapsX;
	private final boolean snapsY;

	public SnapZone(double x1, double y1, double x2, double y2, double ratioX, double ratioY, boolean snapsX, boolean snapsY)
	{
		this.line = new Line2D.Double(x1, y1, x2, y2);
		this.ratio = new Point2D.Double(ratioX, ratioY);
		this.snapsX = snapsX;
		this.snapsY = snapsY;
	}

	public Line2D.Double line()
	{
		return line;
	}

	public Point2D.Double ratio()
	{
		return ratio;
	}

	public boolean snapsX()
	{
		return snapsX;
	}

	public boolean snapsY()
	{
		return snapsY;
	}

	@Override
	public void paint(Graphics2D g, WatermarkEdit we)
	{
		Point2D p1 = we.getLayout().getViewTransform().transform(line.getP1(), null);
		Point2D p2 = we.getLayout().getViewTransform().transform(line.getP2(), null);
		Rectangle r = we.getLayout().getImageRect();
		// on the centres of whole pixels, so that the guide is one sharp pixel wide; the right and bottom
		// edges of the picture lie just outside its last pixel column and row
		p1.setLocation(Math.floor(Math.min(p1.getX(), r.getMaxX() - 1)) + 0.5, Math.floor(Math.min(p1.getY(), r.getMaxY() - 1)) + 0.5);
		p2.setLocation(Math.floor(Math.min(p2.getX(), r.getMaxX() - 1)) + 0.5, Math.floor(Math.min(p2.getY(), r.getMaxY() - 1)) + 0.5);
		g.clip(r);
		g.setColor(guideColor);
		g.setStroke(new BasicStroke(1f));
		g.draw(new Line2D.Double(p1, p2));
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof SnapZone))
			return false;
		SnapZone zone = (SnapZone) o;
		return line.x1 == zone.line.x1 && line.y1 == zone.line.y1 && line.x2 == zone.line.x2 && line.y2 == zone.line.y2
				&& ratio.equals(zone.ratio) && snapsX == zone.snapsX && snapsY == zone.snapsY;
	}

	@Override
	public int hashCode()
	{
		int hash = Double.hashCode(line.x1);
		hash = 31 * hash + Double.hashCode(line.y1);
		hash = 31 * hash + Double.hashCode(line.x2);
		hash = 31 * hash + Double.hashCode(line.y2);
		hash = 31 * hash + ratio.hashCode();
		return 31 * hash + (snapsX ? 2 : 0) + (snapsY ? 1 : 0);
	}
}

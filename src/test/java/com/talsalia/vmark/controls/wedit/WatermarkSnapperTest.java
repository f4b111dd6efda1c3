package com.talsalia.vmark.controls.wedit;

import static org.junit.jupiter.api.Assertions.*;

import com.talsalia.vmark.imaging.ImageInfo;
import com.talsalia.vmark.watermark.WatermarkParser;
import com.talsalia.vmark.watermark.items.GroupedWatermarkItem;
import com.talsalia.vmark.watermark.items.WatermarkItem;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules a drag snaps by (WatermarkSnapper, the guides it returns): lines of the picture and of the
 * other items within reach pull the moved item's matching edge or centre onto them, one per axis.
 */
class WatermarkSnapperTest
{
	static final Dimension PICTURE = new Dimension(1000, 600);

	/** A template item as a spec places it: offset from the centre, in 1/1000 of the shorter side. */
	static WatermarkItem item(String spec)
	{
		return new WatermarkParser(spec).apply(new ImageInfo().scaled(PICTURE.width, PICTURE.height))[0];
	}

	static void assertSnap(WatermarkSnapper snapper, double x, double y, double expectedX, double expectedY, int guides)
	{
		SnapResult result = snapper.snap(new Point2D.Double(x, y), 5);
		assertNotNull(result, "snaps at " + x + ", " + y);
		assertEquals(expectedX, result.getPoint().x, 1e-9);
		assertEquals(expectedY, result.getPoint().y, 1e-9);
		assertEquals(guides, result.getItems().size());
	}

	@Test
	void snapsToThePictureEdgesAndCentreOnlyWithinReach()
	{
		WatermarkItem moved = item("[t:-400;-300;MOVED;b;2]");
		Rectangle2D.Double m = moved.getSurfaceBounds(PICTURE);
		WatermarkSnapper snapper = new WatermarkSnapper(List.of(moved), moved, PICTURE);
		double y = 150;
		assertSnap(snapper, 4, y, 0, y, 1);                                      // left edge
		assertSnap(snapper, 1000 - m.width - 3, y, 1000 - m.width, y, 1);          // right edge
		assertSnap(snapper, 500 - m.width / 2 + 2, y, 500 - m.width / 2, y, 1);     // centre across
		assertSnap(snapper, 200, 600 - m.height + 4, 200, 600 - m.height, 1);      // bottom edge
		assertSnap(snapper, 4, 300 - m.height / 2 - 5, 0, 300 - m.height / 2, 2);   // left edge and centre down at once
		assertNull(snapper.snap(new Point2D.Double(6, y), 5), "out of reach");
		// its own place draws the moved item nowhere
		assertNull(snapper.snap(new Point2D.Double(m.x + 2, m.y + 2), 5));
	}

	@Test
	void snapsToTheEdgesAndCentresOfTheOtherItems()
	{
		WatermarkItem moved = item("[t:-400;-300;MOVED;b;2]"), other = item("[t:300;200;OTHER;b;6]");
		Rectangle2D.Double m = moved.getSurfaceBounds(PICTURE), o = other.getSurfaceBounds(PICTURE);
		WatermarkSnapper snapper = new WatermarkSnapper(List.of(moved, other), moved, PICTURE);
		assertSnap(snapper, o.x + 3, 150, o.x, 150, 1);                              // left to left
		assertSnap(snapper, o.getMaxX() - m.width - 2, 150, o.getMaxX() - m.width, 150, 1); // right to right
		assertSnap(snapper, 100, o.getCenterY() - m.height / 2 + 3, 100, o.getCenterY() - m.height / 2, 1); // centre to centre
		assertSnap(snapper, 100, o.getMaxY() - m.height - 4, 100, o.getMaxY() - m.height, 1); // bottom to bottom
	}

	@Test
	void aGroupOffersTheLinesOfItsMembersOnThePictureInsteadOfItsOwn()
	{
		GroupedWatermarkItem group = (GroupedWatermarkItem) item("[g:[t:0;0;UP;b;2] [t:150;120;LOWER PART;b;2]]");
		group.moveTo(PICTURE, new Point2D.Double(100, 100));
		WatermarkItem upper = group.items[0], lower = group.items[1];
		Rectangle2D.Double g = group.getSurfaceBounds(PICTURE), u = upper.getSurfaceBounds(PICTURE), l = lower.getSurfaceBounds(PICTURE);
		WatermarkSnapper snapper = new WatermarkSnapper(List.of(group), upper, PICTURE);
		double y = u.y + 20;
		assertSnap(snapper, l.x - 3, y, l.x, y, 1);
		assertSnap(snapper, l.getMaxX() - u.width + 4, y, l.getMaxX() - u.width, y, 1);
		assertNull(snapper.snap(new Point2D.Double(g.getCenterX() - u.width / 2 + 3, y), 5), "the group's own centre");
	}
}

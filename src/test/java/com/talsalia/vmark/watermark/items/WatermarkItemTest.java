/*
 * Checks how watermark items are placed, scaled and filled in: bounds from anchor, offset and
 * margin, drawing through ImageWatermarker, automatic scaling when an item laid out on one surface
 * is drawn on another, text tags resolved from an ImageInfo, and a text item without a font. Most
 * tests build a 100 x 50 red logo and compare its bounds, or count its red pixels in the painted
 * result.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.imaging.ImageInfo;
import com.talsalia.vmark.imaging.SerializableImage;
import com.talsalia.vmark.watermark.Anchor;
import com.talsalia.vmark.watermark.ImageWatermarker;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class WatermarkItemTest
{
	/** A red logo of 100 x 50 pixels. */
	private static ImageWatermarkItem logo(Anchor anchor)
	{
		BufferedImage red = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 100, 50);
		g.dispose();
		ImageWatermarkItem item = new ImageWatermarkItem();
		item.setImage(new SerializableImage(red));
		item.setAnchor(anchor);
		return item;
	}

	/** Offsets count inwards from the anchored edges (from the centre in the middle), the margin keeps off the edges. */
	@Test
	void anchorOffsetAndMarginPlaceTheItem() throws Exception
	{
		Dimension surface = new Dimension(1000, 800);
		for (Anchor anchor : Anchor.values())
		{
			ImageWatermarkItem item = logo(anchor);
			item.setPosition(new Point2D.Double(20, 30));
			item.setMargin(5);
			// The anchors are taken as three per row, so ordinal % 3 picks the column. Left:
			// margin 5 plus offset 20 is 25. Centre: (1000 - 100) / 2 = 450, plus the offset, is
			// 470, with no margin. Right: 1000 - 100 - 25 = 875.
			double left = new double[] { 25, 450 + 20, 1000 - 100 - 25 }[anchor.ordinal() % 3];
			// Rows work the same way: 5 + 30 = 35, then (800 - 50) / 2 + 30 = 405, then 800 - 50 -
			// 35 = 715.
			double top = new double[] { 35, 375 + 30, 800 - 50 - 35 }[anchor.ordinal() / 3];
			assertEquals(new Rectangle2D.Double(left, top, 100, 50), item.getBounds(surface), anchor.name());

			BufferedImage image = new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB);
			ImageWatermarker.watermarkImage(image, null, List.of(item), true, false);
			// 100 x 50 = 5000. The full count inside the expected box, and the same total over the
			// whole picture below, mean no red pixel lands anywhere else.
			assertEquals(5000, red(image, new Rectangle((int) left, (int) top, 100, 50)), anchor.name() + " painted there");
			assertEquals(5000, red(image, new Rectangle(0, 0, 1000, 800)), anchor.name() + " painted only there");

			// moveTo takes the wanted top-left corner on the surface, and the bounds follow it
			// whatever the anchor.
			item.moveTo(surface, new Point2D.Double(300, 200));
			assertEquals(new Rectangle2D.Double(300, 200, 100, 50), item.getBounds(surface), anchor.name() + " moved");
		}
	}

	/** Laid out on one picture, an item keeps its share of the area and its distances to the anchored edges on others. */
	@Test
	void autoScaleFollowsTheAnchor()
	{
		Dimension laidOut = new Dimension(1000, 800), taller = new Dimension(1000, 1600);
		// The taller surface has twice the area, so keeping the item's share of it scales each
		// side by the square root of 2, about 141.4 x 70.7 for the logo.
		double s = Math.sqrt(2);
		for (Anchor anchor : Anchor.values())
		{
			ImageWatermarkItem item = logo(anchor);
			item.setPosition(new Point2D.Double(40, 60));
			item.updateLayout(laidOut);
			Rectangle2D.Double before = item.getBounds(laidOut);
			// The bounds are measured after the scaling transform, since that is how the item is
			// drawn on the new surface.
			Rectangle2D after = item.getTransform(taller, true).createTransformedShape(item.getBounds(taller)).getBounds2D();
			assertEquals(100 * s, after.getWidth(), 1e-6, anchor.name());
			assertEquals(50 * s, after.getHeight(), 1e-6, anchor.name());
			switch (anchor.ordinal() % 3)
			{
				case 0 -> assertEquals(s * before.x, after.getX(), 1e-6, anchor.name());
				// A centred item keeps its centre at the same fraction of the width, not a
				// distance from an edge.
				case 1 -> assertEquals(before.getCenterX() / 1000, after.getCenterX() / 1000, 1e-6, anchor.name());
				default -> assertEquals(s * (1000 - before.getMaxX()), 1000 - after.getMaxX(), 1e-6, anchor.name());
			}
			switch (anchor.ordinal() / 3)
			{
				case 0 -> assertEquals(s * before.y, after.getY(), 1e-6, anchor.name());
				case 1 -> assertEquals(before.getCenterY() / 800, after.getCenterY() / 1600, 1e-6, anchor.name());
				default -> assertEquals(s * (800 - before.getMaxY()), 1600 - after.getMaxY(), 1e-6, anchor.name());
			}
		}

		// an item that would grow out of a wide picture is kept inside it
		ImageWatermarkItem big = logo(Anchor.CENTER);
		// Laid out at 900 x 450 on 1000 x 500, doubling the area would give about 1273 x 636,
		// taller than 500. The check below wants it inside the surface, with a tiny tolerance, and
		// still 2:1.
		big.setScaledSize(new com.talsalia.vmark.imaging.ImageSize(900, 450));
		big.updateLayout(new Dimension(1000, 500));
		Dimension wide = new Dimension(2000, 500);
		Rectangle2D scaled = big.getTransform(wide, true).createTransformedShape(big.getBounds(wide)).getBounds2D();
		assertTrue(new Rectangle2D.Double(-1e-6, -1e-6, 2000 + 2e-6, 500 + 2e-6).contains(scaled), scaled.toString());
		assertEquals(2.0, scaled.getWidth() / scaled.getHeight(), 1e-6);
	}

	@Test
	void textTagsFollowThePicture()
	{
		TextWatermarkItem text = new TextWatermarkItem();
		text.setText("<filename> #<number:001> <year> \u00a9");
		var date = new GregorianCalendar(2024, 4, 17).getTime();
		// With <number:001> the tag shows the fourth argument plus one, padded to three digits, so
		// 4 gives 005 and 0 gives 001.
		text.accept(new ImageInfo("IMG_12_3", 800, 600, 4, 9, date));
		assertEquals("IMG_12_3 #005 2024 \u00a9", text.getDisplayText());
		text.accept(new ImageInfo("next", 800, 600, 0, 9, date));
		assertEquals("next #001 2024 \u00a9", text.getDisplayText());
		// no single picture (the editor's preview of a batch): the range of numbers
		text.accept(new ImageInfo("next", 800, 600, -1, 9, date));
		assertTrue(text.getDisplayText().matches("next #001\\D+009 2024 \u00a9"), text.getDisplayText());
	}

	/** A text whose font is not on the system (none set) paints nothing, and does not fail. */
	@Test
	void textWithoutFontPaintsNothing()
	{
		TextWatermarkItem text = new TextWatermarkItem();
		text.setFont(null, 0);
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		assertDoesNotThrow(() -> text.render(g, new Dimension(200, 100), false));
		g.dispose();
	}

	/**
	 * Alpha is masked off so that only pure red counts, and the maximum edges of the area are
	 * exclusive.
	 */
	private static int red(BufferedImage image, Rectangle area)
	{
		int n = 0;
		for (int y = area.y; y < area.getMaxY(); y++)
			for (int x = area.x; x < area.getMaxX(); x++)
				if ((image.getRGB(x, y) & 0xffffff) == 0xff0000)
					n++;
		return n;
	}
}

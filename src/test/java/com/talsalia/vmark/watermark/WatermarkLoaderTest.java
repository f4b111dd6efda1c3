/*
 * Saves a template with filters and all output settings through WatermarkLoader.saveWatermarks and
 * reads it into a fresh WatermarkManager, expecting equal items and settings. The second test
 * loads a saved template into a manager that already holds a smaller picture, where loadWatermarks
 * fits every item inside that picture and scales it by the size ratio, a quarter here.
 */
package com.talsalia.vmark.watermark;

import com.talsalia.vmark.imaging.ImageFormat;
import com.talsalia.vmark.watermark.items.AwesomeIconWatermarkItem;
import com.talsalia.vmark.watermark.items.BackgroundFilter;
import com.talsalia.vmark.watermark.items.GlassFilter;
import com.talsalia.vmark.watermark.items.GradientFilter;
import com.talsalia.vmark.watermark.items.MultiFilter;
import com.talsalia.vmark.watermark.items.TextWatermarkItem;
import com.talsalia.vmark.watermark.items.WarpFilter;
import com.talsalia.vmark.watermark.items.WatermarkItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static com.talsalia.vmark.watermark.BatchFixture.*;
import static org.junit.jupiter.api.Assertions.*;

/** E3: template files. */
class WatermarkLoaderTest
{
	@TempDir
	Path dir;

	@Test
	void savedTemplateReadsBackEqual() throws Exception
	{
		// template gives tiles, text, icon and logo at indices 0 to 3, so the filters below go
		// onto text, icon and logo.
		WatermarkManager model = template(dir, List.of(picture(dir.resolve("in/1.jpg"), 800, 600)));
		// every effect, the tiles have a drop shadow
		model.getItems().get(1).setFilter(new GradientFilter(Color.RED, Color.BLUE, true));
		model.getItems().get(2).setFilter(new MultiFilter(new BackgroundFilter(0.25, 1, Color.GRAY), new GlassFilter(Color.YELLOW)));
		model.getItems().get(3).setFilter(new WarpFilter(0.05));
		model.settings.setOutputFolder(Files.createDirectories(dir.resolve("out")).toString());
		model.settings.setImageFormat(ImageFormat.TIFF);
		model.settings.setImageQuality(70);
		model.settings.setResizeSettings(new ReloadAction(true, 640, 480));
		model.settings.setRenameSettings(new Numbering(5, "x"));
		model.settings.setCopyright("\u00a9 Jane");
		model.settings.setKeepFolderStructure(true);
		model.settings.setAutoScale(false);
		Path file = dir.resolve("t.vmt");
		WatermarkLoader.saveWatermarks(model, file);

		WatermarkManager read = new WatermarkManager();
		WatermarkLoader.loadWatermarks(read, file);
		assertEquals(4, read.getItems().size());
		assertTrue(read.sameItems(model.getItems()), "equal items");
		assertEquals(((AwesomeIconWatermarkItem) model.getItems().get(2)).getColor(), ((AwesomeIconWatermarkItem) read.getItems().get(2)).getColor());
		assertEquals(model.settings, read.settings);
		assertFalse(read.settings.getAutoScale());
		assertEquals(new ReloadAction(true, 640, 480), read.settings.getResizeSettings());
		// Numbering(5, "x") counts from 5, so index 0 gives x5, and TIFF output takes the tif
		// extension.
		assertEquals("x5.tif", read.settings.getRenameSettings().format("a.png", 0, ImageFormat.TIFF));
	}

	/** Loaded while pictures are open, a template is fitted onto the first of them. */
	@Test
	void templateFitsTheFirstPicture() throws Exception
	{
		WatermarkManager model = template(dir, List.of(picture(dir.resolve("in/1.jpg"), 800, 600)));
		TextWatermarkItem wide = new TextWatermarkItem();
		wide.setText("a text wider than the small picture");
		wide.setScale(3);
		// At scale 3 this text is wider than 200 pixels, so fitting has to shrink or move it to
		// pass the bounds check.
		model.addItems(wide);
		Path file = dir.resolve("t.vmt");
		WatermarkLoader.saveWatermarks(model, file);

		WatermarkManager small = new WatermarkManager();
		small.addPaths(List.of(picture(dir.resolve("in/small.png"), 200, 150).toString()));
		// The manager holds one 200 x 150 picture at load time, so the template made on 800 x 600
		// is fitted to it.
		WatermarkLoader.loadWatermarks(small, file);
		assertEquals(5, small.getItems().size());
		Dimension size = new Dimension(200, 150);
		for (WatermarkItem item : small.getItems())
		{
			Rectangle2D.Double bounds = item.getBounds(size);
			// Half a pixel of slack on each side allows for rounding at the edges.
			assertTrue(new Rectangle2D.Double(-0.5, -0.5, 201, 151).contains(bounds), item.getDescription() + " inside: " + bounds);
		}
		// the logo keeps its share of the picture (100 of 800 x 600 pixels) and its corner
		Rectangle2D.Double logo = small.getItems().get(3).getBounds(size);
		// 200 / 800 = 0.25, so the 100-pixel logo becomes 25 wide and its 10-pixel margin 2.5,
		// putting its bottom at 147.5.
		assertEquals(25, logo.width, 0.5);
		assertEquals(150 - 2.5, logo.getMaxY(), 0.5);
		assertEquals(Anchor.SOUTHWEST, small.getItems().get(3).getAnchor());
	}
}

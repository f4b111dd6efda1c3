/*
 * Checks, through the event thread via App.run and App.call, how an ImageModel backed by a
 * PathImageLoader fills a cell and how a VirtualScrollPanel limits the images it keeps. In the
 * first test a cell gets a JPEG's embedded thumbnail and then the picture scaled to 80 px, or only
 * the scaled picture for a PNG. An unreadable file must leave the cell failed. The second test
 * fills cells in scroll order until 20 screens are loaded, then checks which cells still hold an
 * image.
 */
package com.talsalia.vmark.controls;

import com.talsalia.vmark.App;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The rules under the thumbnail grid: what a cell loads from a picture, and which loaded cells a long grid keeps. */
class ThumbnailLoadingTest
{
	/**
	 * Static, so the whole class shares one temporary directory and both tests' files sit side by
	 * side.
	 */
	@TempDir
	static Path dir;

	@Test
	void cellLoadsEmbeddedThumbnailThenScaledPictureOrFails() throws Exception
	{
		// The main picture is red and the embedded thumbnail blue, so the order of colours shows
		// which image reached the cell first.
		var jpeg = PicturesPageTest.embeddedThumbnailJpeg(dir.resolve("red.jpg").toFile(), Color.RED, Color.BLUE).toString();
		var png = PicturesPageTest.picture(dir.resolve("green.png").toFile(), Color.GREEN, 400, 300).toString();
		var loader = new PathImageLoader();

		assertEquals(List.of(Color.BLUE, Color.RED), load(loader, jpeg, Color.RED), "the embedded thumbnail first, then the picture scaled to the cell");
		assertEquals(List.of(Color.GREEN), load(loader, png, Color.GREEN), "no embedded thumbnail: the scaled picture only");
		// a JPEG fails in the embedded-thumbnail task, a PNG in the scaling one
		for (var name : List.of("broken.jpg", "broken.png"))
		{
			Files.writeString(dir.resolve(name), "not a picture");
			var broken = App.call(() -> new ImageModel<String>(loader));
			App.run(() -> {
				broken.setValue(dir.resolve(name).toString());
				broken.getScaledImage(80);
			});
			// Waits up to 10 s for the failure. The half-second pause then gives any task still
			// running time to change the state before it is checked.
			App.waitUntil(() -> App.call(broken::isFailed), 10000);
			Thread.sleep(500);
			// A fresh request at the same 80 px must still give no image.
			assertTrue(App.call(() -> broken.isFailed() && broken.getScaledImage(80) == null), name + " stays failed");
		}
	}

	/** The colours of the images a cell of the path receives, in order, as it is painted at 80 px, until the last one. */
	static List<Color> load(PathImageLoader loader, String path, Color last) throws Exception
	{
		// Written by the listener on the event thread and read only through App.call, so every
		// access happens on that thread.
		var colors = new ArrayList<Color>();
		App.run(() -> {
			var m = new ImageModel<String>(loader);
			m.setValue(path);
			m.addListener((cell, property) -> {
				// Only images of exactly 80x80 count, and each is sampled at its centre pixel.
				if (cell.image != null && cell.image.getWidth() == 80 && cell.image.getHeight() == 80)
					colors.add(new Color(cell.image.getRGB(40, 40)));
			});
			m.getScaledImage(80);
		});
		// Polls up to 10 s until the newest colour is near the expected last one; earlier images
		// stay in the list.
		App.waitUntil(() -> App.call(() -> !colors.isEmpty() && PicturesPageTest.near(colors.get(colors.size() - 1), last)), 10000);
		// Snaps each colour that is near a constant to that constant, so the list compares with
		// List.of; other colours pass unchanged.
		return App.call(() -> colors.stream().map(c -> PicturesPageTest.near(c, Color.RED) ? Color.RED
				: PicturesPageTest.near(c, Color.GREEN) ? Color.GREEN : PicturesPageTest.near(c, Color.BLUE) ? Color.BLUE : c).toList());
	}

	@Test
	void longGridKeepsThePicturesNearTheVisibleRange() throws Exception
	{
		var panel = App.call(() -> {
			var p = new VirtualScrollPanel<String>(new PathImageLoader());
			for (int i = 0; i < 400; i++)
				p.insertItem(i, "/none/p" + i + ".png");
			p.setSize(300, 300);
			p.doLayout();
			return p;
		});
		// Counts the visible cells inclusive, e.g. first 0 and last 8 give 9.
		int visible = App.call(() -> panel.getLayout().getIndexOfLastVisibleCell() - panel.getLayout().getIndexOfFirstVisibleCell() + 1);
		// With 9 visible, 20 screens are 180 cells, fewer than the 400 items, so dropping has room
		// to show.
		assertTrue(visible > 1 && visible * 20 < 400, "a grid of many screens: " + visible);
		int last = App.call(() -> panel.getLayout().getIndexOfLastVisibleCell());
		var image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);

		// cells get their images (in the order a user scrolls down) until 20 screens are loaded
		App.run(() -> {
			// Loads one cell short of 20 screens, e.g. cells 0 to 178 when 9 are visible.
			for (int i = 0; i < visible * 20 - 1; i++)
				panel.items.getItem(i).setImage(image);
		});
		assertEquals(visible * 20 - 1, App.call(panel.items::getLoadedCount), "fewer than 20 screens: all kept");
		// This cell completes 20 screens, and the checks below expect cells to be dropped at this
		// point.
		App.run(() -> panel.items.getItem(visible * 20 - 1).setImage(image));
		var kept = App.call(() -> {
			var list = new ArrayList<Integer>();
			for (int i = 0; i < panel.items.size(); i++)
				if (panel.items.getItem(i).image != null)
					list.add(i);
			return list;
		});
		assertEquals(0, kept.get(0));
		// With last 8 and 9 visible, the last kept index is 98 and 99 cells are kept.
		assertEquals(last + visible * 10, kept.get(kept.size() - 1), "kept up to ten screens past the visible range");
		assertEquals(last + visible * 10 + 1, kept.size(), "and every cell before");
		// The first dropped cell, index 99 in that example, must have its state back at 0.
		assertEquals(0, App.call(() -> panel.items.getItem(last + visible * 10 + 1).state), "a dropped cell loads again when shown");
	}
}

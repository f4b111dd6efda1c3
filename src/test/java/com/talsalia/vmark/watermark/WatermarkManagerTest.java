/*
 * Runs the BatchFixture template through whole batches and checks the pictures written. The first
 * test starts two worker JVMs from the Swing thread, follows the TaskEvents the listener collects
 * and then looks for the red logo in every output. The second gives one picture its own logo
 * position, passes the model through writeState and readState, and renders all pictures in this
 * JVM with ImageWatermarker.
 */
package com.talsalia.vmark.watermark;

import com.talsalia.vmark.watermark.items.WatermarkItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import static com.talsalia.vmark.watermark.BatchFixture.*;
import static org.junit.jupiter.api.Assertions.*;

class WatermarkManagerTest
{
	@TempDir
	Path dir;

	/** The GUI's way: the batch shared out to two child JVMs, every result collected. */
	@Test
	void startWorkersRunsTheBatchInChildJvms() throws Exception
	{
		Path in = dir.resolve("in"), out = Files.createDirectories(dir.resolve("out"));
		// a name beyond ASCII checks the encoding of the children's output, where file names can hold one
		String second = "UTF-8".equals(System.getProperty("sun.jnu.encoding")) ? "2 größe.png" : "2 grosse.png";
		List<Path> pictures = List.of(picture(in.resolve("1.jpg"), 400, 300), picture(in.resolve(second), 300, 400),
				picture(in.resolve("3.bmp"), 500, 500), picture(in.resolve("4.tif"), 640, 480));
		WatermarkManager model = template(dir, pictures);
		model.settings.setOutputFolder(out.toString());

		// The test thread streams over this list while events are still being added, which a
		// copy-on-write list allows without ConcurrentModificationException.
		List<TaskEvent> events = new CopyOnWriteArrayList<>();
		model.addListener(new WatermarkListener()
		{
			public void onItemsChanged(ItemsChangedEvent e)
			{
			}

			public void onTaskChanged(TaskEvent e)
			{
				events.add(e);
			}
		});
		SwingUtilities.invokeAndWait(() -> model.startWorkers(2));
		long end = System.currentTimeMillis() + 120_000;
		// Polls every 100 ms for up to 120 seconds until an event of state 2 or 3 arrives; the
		// asserts below then require state 2 to be the last.
		while (events.stream().noneMatch(e -> e.state == 2 || e.state == 3) && System.currentTimeMillis() < end)
			Thread.sleep(100);

		assertEquals(1, events.get(0).state);
		assertEquals(4, events.stream().filter(e -> e.state == 4).count(), "one progress step per picture");
		TaskEvent finished = events.get(events.size() - 1);
		assertEquals(2, finished.state);
		assertEquals(pictures.stream().map(Path::toString).toList(), finished.conditions.stream().map(r -> r.source).toList());
		for (WatermarkResult result : finished.conditions)
		{
			assertFalse(result.hasError(), result.toString());
			BufferedImage image = ImageIO.read(new File(result.output));
			// s is each picture's linear scale against the first, 400 x 300; for 640 x 480, s =
			// 1.6. The box is the logo's 100-pixel square 10 px from the bottom left, inset 5 px
			// on each side to 90 x 90, all times s, so the threshold there is 0.95 x 8100 x 2.56,
			// about 19699 red pixels.
			double s = Math.sqrt(image.getWidth() * image.getHeight() / (400.0 * 300.0));
			assertTrue(count(image, box(15 * s, image.getHeight() - 105 * s, 90 * s, 90 * s), RED) > 0.95 * 8100 * s * s, result.output);
		}
		// The second output keeps the input's file name, non-ASCII letters included.
		assertEquals(out.resolve(second).toString(), finished.conditions.get(1).output);
	}

	/** A picture's own changes to an item reach its output, survive the state file, and touch no other picture. */
	@Test
	void perPictureChanges() throws Throwable
	{
		Path in = dir.resolve("in"), out = Files.createDirectories(dir.resolve("out"));
		List<Path> pictures = List.of(picture(in.resolve("1.png"), 400, 300), picture(in.resolve("2.png"), 400, 300),
				picture(in.resolve("3.png"), 400, 300));
		WatermarkManager model = template(dir, pictures);
		model.settings.setOutputFolder(out.toString());
		// copyItemsFor gives copies for a picture other than the first; the logo is cloned once
		// more before its anchor changes and goes back in at index 3.
		List<WatermarkItem> own = new Vector<>(model.copyItemsFor(pictures.get(1).toString()));
		WatermarkItem logo = own.get(3).clone();
		logo.setAnchor(Anchor.NORTHEAST);
		own.set(3, logo);
		assertThrows(RuntimeException.class, () -> model.putPairs(pictures.get(0).toString(), own), "the first picture has no changes of its own");
		model.putPairs(pictures.get(1).toString(), own);

		var state = new ByteArrayOutputStream();
		model.writeState(state);
		WatermarkManager read = new WatermarkManager();
		read.readState(new ByteArrayInputStream(state.toByteArray()));
		assertTrue(read.hasPairs(pictures.get(1).toString()));
		assertFalse(read.hasPairs(pictures.get(2).toString()));
		assertEquals(Anchor.NORTHEAST, read.copyItemsFor(pictures.get(1).toString()).get(3).getAnchor());
		assertEquals(Anchor.SOUTHWEST, read.getItems().get(3).getAnchor());

		// Pages come from the original model, while items and per-picture changes come from the
		// model read back from the state bytes.
		new ImageWatermarker(read, model.buildPages(), true).processAll(95, null);
		for (int i = 0; i < 3; i++)
		{
			BufferedImage image = ImageIO.read(out.resolve((i + 1) + ".png").toFile());
			// All pictures are 400 x 300 like the first, so the logo stays 100 x 100, 10000 red
			// pixels; more than 8000 in a 100 x 120 corner box means the logo is in that corner.
			int topRight = count(image, box(300, 0, 100, 120), RED), bottomLeft = count(image, box(0, 180, 100, 120), RED);
			assertEquals(i == 1, topRight > 8000, "logo at the top right of picture " + (i + 1));
			assertEquals(i != 1, bottomLeft > 8000, "logo at the bottom left of picture " + (i + 1));
		}
	}
}

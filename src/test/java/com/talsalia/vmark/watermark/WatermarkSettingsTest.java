package com.talsalia.vmark.watermark;

import com.talsalia.vmark.imaging.ImageFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import static com.talsalia.vmark.watermark.BatchFixture.*;
import static org.junit.jupiter.api.Assertions.*;

/** Output names: rename numbering, forced formats, names taken before or during the batch. */
class WatermarkSettingsTest
{
	@TempDir
	Path dir;

	@Test
	void outputNames() throws Throwable
	{
		Numbering numbering = new Numbering(1, "pic-");
		assertEquals("pic-5.tif", numbering.format("x.tif", 4, ImageFormat.ORIGINAL));
		assertEquals("pic-5.jpg", numbering.format("x.tif", 4, ImageFormat.JPEG));
		Numbering none = Numbering.createDefault();
		assertEquals("x.y.tif", none.format("x.y.tif", 4, ImageFormat.ORIGINAL));
		assertEquals("x.y.png", none.format("x.y.tif", 4, ImageFormat.PNG));

		Path out = Files.createDirectories(dir.resolve("out"));
		WatermarkSettings settings = new WatermarkSettings();
		settings.setOutputFolder(out.toString());
		// a format that cannot be written falls back to JPEG; a name taken before the batch gets a number
		assertEquals(out.resolve("x.jpg").toString(), settings.outputPathFor("/pics/x.pcx", 0, null));
		Files.createFile(out.resolve("taken.png"));
		assertEquals(out.resolve("taken (1).png").toString(), settings.outputPathFor("/pics/taken.png", 0, null));

		// numbering over the whole list when the folders are not kept; one name for two pictures
		WatermarkManager model = new WatermarkManager();
		model.addPaths(List.of(picture(dir.resolve("in/a/x.png"), 40, 30).toString(), picture(dir.resolve("in/b/x.png"), 40, 30).toString(),
				picture(dir.resolve("in/b/y.png"), 40, 30).toString()));
		model.settings.setOutputFolder(out.toString());
		model.settings.setRenameSettings(numbering);
		assertEquals(List.of("pic-1.png", "pic-2.png", "pic-3.png"), model.buildPages().stream().map(e -> Path.of(e.value).getFileName().toString()).toList());
		model.settings.setRenameSettings(none);
		List<WatermarkEntry> pages = model.buildPages();
		assertEquals(pages.get(0).value, pages.get(1).value);
		List<String> outputs = new ImageWatermarker(model, pages, true).processAll(95, null).stream().map(r -> r.output).toList();
		assertEquals(List.of(out.resolve("x.png").toString(), out.resolve("x (2).png").toString(), out.resolve("y.png").toString()), outputs);
		for (String output : outputs)
			assertTrue(Files.exists(Path.of(output)), output);
	}

	/** With auto-scale the picture is resized before the marks are painted on it, without it after. */
	@Test
	void resizeBeforeOrAfterTheMarks() throws Throwable
	{
		Path out = Files.createDirectories(dir.resolve("out"));
		for (boolean autoScale : new boolean[] { true, false })
		{
			WatermarkManager model = new WatermarkManager();
			model.addPaths(List.of(picture(dir.resolve("in/p.png"), 800, 600).toString()));
			var logo = logo(dir);
			logo.setAnchor(Anchor.SOUTHWEST);
			logo.setMargin(10);
			model.setItems(logo);
			model.settings.setOutputFolder(out.toString());
			model.settings.setResizeSettings(new ReloadAction(true, 400, 400));
			model.settings.setAutoScale(autoScale);
			String output = new ImageWatermarker(model, model.buildPages(), true).processAll(95, null).get(0).output;

			var image = ImageIO.read(Path.of(output).toFile());
			assertEquals(new Dimension(400, 300), new Dimension(image.getWidth(), image.getHeight()));
			// the logo keeps its 100 pixels on the resized picture, or shrinks with the picture
			var logoBox = autoScale ? box(10, 190, 100, 100) : box(5, 245, 50, 50);
			assertTrue(count(image, logoBox, RED) > logoBox.width * logoBox.height * 0.9, "auto-scale " + autoScale);
			assertTrue(count(image, new Rectangle(400, 300), RED) < logoBox.width * logoBox.height * 1.1, "auto-scale " + autoScale);
			Files.delete(Path.of(output));
		}
	}

	/** Settings kept in the older layout (no version number) read back from a buffered file stream. */
	@Test
	void legacySettingsReadBack() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject("/pics/out");
			out.writeObject(ImageFormat.PNG);
			out.writeInt(70);
			out.writeObject(new ReloadAction(true, 640, 480));
			out.writeObject(new Numbering(5, "x"));
			out.writeObject("\u00a9 Jane");
			out.writeBoolean(true);
		}
		WatermarkSettings settings = new WatermarkSettings();
		settings.readState(new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("/pics/out", settings.getOutputFolder());
		assertEquals(ImageFormat.PNG, settings.getImageFormat());
		assertEquals(70, settings.getImageQuality());
		assertEquals(new ReloadAction(true, 640, 480), settings.getResizeSettings());
	}
}

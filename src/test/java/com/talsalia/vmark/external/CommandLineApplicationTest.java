package com.talsalia.vmark.external;

import com.talsalia.vmark.imaging.ImageFormat;
import com.talsalia.vmark.watermark.Numbering;
import com.talsalia.vmark.watermark.WatermarkManager;
import com.talsalia.vmark.watermark.WatermarkResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.talsalia.vmark.watermark.BatchFixture.*;
import static org.junit.jupiter.api.Assertions.*;

/** S2: the command-line batch, started as its own JVM on a template state and an images list. */
class CommandLineApplicationTest
{
	@TempDir
	Path dir;

	@Test
	void batchWritesEveryPictureWithTheTemplate() throws Exception
	{
		Path in = dir.resolve("in"), out = Files.createDirectories(dir.resolve("out"));
		// the first picture (in natural order) is the one the template is laid out on
		List<Path> pictures = List.of(picture(in.resolve("a/one.jpg"), 800, 600), picture(in.resolve("b/three.tif"), 1200, 1200),
				picture(in.resolve("b/two.png"), 600, 900));
		WatermarkManager model = template(dir, pictures);
		model.settings.setOutputFolder(out.toString());
		model.settings.setImageFormat(ImageFormat.JPEG);
		model.settings.setImageQuality(90);
		model.settings.setCopyright("Jane Doe 2026");
		Path[] inputs = inputFiles(model, dir);

		// The child JVM is the running one's java binary with the same JVM arguments, so options
		// given to the test JVM reach it too; headless keeps AWT off any display, and the test
		// classpath makes the application and fixture classes loadable.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.addAll(List.of("-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
				CommandLineApplication.class.getName(), "-template", inputs[0].toString(), "-images", inputs[1].toString()));
		// Only stdout is piped; stderr goes to a file, so the child cannot stall on an error pipe
		// nobody drains.
		Process process = new ProcessBuilder(command).redirectError(dir.resolve("stderr.txt").toFile()).start();
		// Stdout is read to its end before waitFor, so a full pipe cannot block the child while
		// the test waits for it to exit; the text doubles as the failure message.
		List<String> lines = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
		assertEquals(0, process.waitFor(), String.join("\n", lines));

		// Three pictures give five lines: start marker, three results, end marker.
		assertEquals(5, lines.size(), String.join("\n", lines));
		assertEquals("--- watermark batch start ---", lines.get(0));
		assertEquals("--- watermark batch end ---", lines.get(4));
		Map<String, Integer> sizes = Map.of("one", 800 * 600, "three", 1200 * 1200, "two", 600 * 900);
		for (String line : lines.subList(1, 4))
		{
			WatermarkResult result = new WatermarkResult(line);
			assertFalse(result.hasError(), line);
			// Everything from the first dot is cut, so a/one.jpg gives "one", the key into sizes
			// and the expected output name.
			String name = Path.of(result.source).getFileName().toString().replaceAll("\\..*", "");
			assertEquals(out.resolve(name + ".jpg").toString(), result.output);
			byte[] bytes = Files.readAllBytes(Path.of(result.output));
			// A JPEG file starts with the bytes FF D8, so its second byte shows the format.
			assertEquals(0xd8, bytes[1] & 0xff, "a JPEG file");
			// With the usual libjpeg scaling, quality 90 scales the base luminance table to 200 -
			// 2*90 = 20 percent, and its first entry 16 becomes (16*20 + 50) / 100 = 3.
			assertEquals(3, firstQuantizer(bytes), "quality 90 gives 3 as first luminance quantizer");
			// The notice is matched as its UTF-8 bytes: ISO-8859-1 maps each byte to one char on
			// both sides, so contains searches the raw file bytes.
			assertTrue(new String(bytes, StandardCharsets.ISO_8859_1).contains(new String("\u00a9 Jane Doe 2026".getBytes(StandardCharsets.UTF_8),
					StandardCharsets.ISO_8859_1)), "copyright notice in the metadata");

			BufferedImage image = ImageIO.read(new File(result.output));
			int w = image.getWidth(), h = image.getHeight();
			// Only the product is compared, so the check holds whichever way width and height come
			// out.
			assertEquals(sizes.get(name), w * h);
			// marks grow with the picture's area against the 800 x 600 one the template was laid out on
			double s = Math.sqrt(w * h / (800.0 * 600.0));
			// 8100 is the 90 x 90 box area at s = 1, so at least 95% of the scaled box must be
			// red.
			assertTrue(count(image, box(15 * s, h - 105 * s, 90 * s, 90 * s), RED) > 0.95 * 8100 * s * s, name + ": logo at the bottom left");
			// Everything above the bottom 120*s rows must be free of red, so the logo appears
			// nowhere else.
			assertEquals(0, count(image, box(0, 0, w, h - 120 * s), RED), name + ": logo only there");
			assertTrue(count(image, box(w - 50 * s, 5 * s, 45 * s, 40 * s), GREEN) > 100 * s * s, name + ": icon at the top right");
			assertEquals(0, count(image, box(0, 0, w - 60 * s, h), GREEN), name + ": icon only there");
			assertTrue(count(image, box(8 * s, 8 * s, 100 * s, 35 * s), DARK) > 150 * s * s, name + ": text at the top left");
			// The middle third is sampled for the tiles, away from the corner marks.
			Rectangle middle = box(w / 3.0, h / 3.0, w / 3.0, h / 3.0);
			assertTrue(count(image, middle, BLUE) > middle.width * middle.height / 30, name + ": tiles all over");
			assertTrue(count(image, middle, SHADOW) > middle.width * middle.height / 100, name + ": tiles with their shadow");
			// The bottom 1/25 of the height, across the middle half of the width, must hold more
			// than w/10 white pixels.
			assertTrue(count(image, box(w / 4.0, h - h / 25.0, w / 2.0, h / 25.0), WHITE) > w / 10, name + ": trial notice");
			assertEquals(0, count(image, box(0, 0, w, h - h / 20.0), WHITE), name + ": notice only at the bottom");
		}
	}

	@Test
	void missingPictureRenameAndFolderStructure() throws Throwable
	{
		Path in = dir.resolve("in"), out = Files.createDirectories(dir.resolve("out"));
		List<Path> pictures = List.of(picture(in.resolve("a/one.jpg"), 300, 200), picture(in.resolve("b/three.tif"), 200, 300),
				picture(in.resolve("b/two.png"), 250, 250));
		WatermarkManager model = template(dir, pictures);
		model.settings.setOutputFolder(out.toString());
		model.settings.setImageFormat(ImageFormat.PNG);
		model.settings.setRenameSettings(new Numbering(1, "pic-"));
		model.settings.setKeepFolderStructure(true);
		Path[] inputs = inputFiles(model, dir);
		// The images list is already written, so it still names b/three.tif, which no longer
		// exists when the batch runs.
		Files.delete(pictures.get(1));

		var text = new ByteArrayOutputStream();
		// Runs in this JVM, printing to an in-memory UTF-8 stream with auto-flush.
		new CommandLineApplication().run(new String[] { "-template", inputs[0].toString(), "-images", inputs[1].toString() },
				new PrintStream(text, true, StandardCharsets.UTF_8));
		List<String> lines = text.toString(StandardCharsets.UTF_8).lines().toList();

		assertEquals(5, lines.size(), String.join("\n", lines));
		// numbering restarts in each folder, under the picture's folder below the common one
		assertEquals(new WatermarkResult(pictures.get(0).toString(), out.resolve("a/pic-1.png").toString(), null), new WatermarkResult(lines.get(1)));
		// The missing picture still gets its own line, naming its source and carrying an error,
		// and the batch goes on to the next picture.
		WatermarkResult missing = new WatermarkResult(lines.get(2));
		assertEquals(pictures.get(1).toString(), missing.source);
		assertTrue(missing.hasError(), lines.get(2));
		assertEquals(new WatermarkResult(pictures.get(2).toString(), out.resolve("b/pic-2.png").toString(), null), new WatermarkResult(lines.get(3)));
		// The reader is chosen from the file's content, so this checks PNG data was written, not
		// just a .png name.
		assertEquals("png", ImageIO.getImageReaders(ImageIO.createImageInputStream(out.resolve("b/pic-2.png").toFile())).next().getFormatName().toLowerCase());
		assertTrue(Files.exists(out.resolve("a/pic-1.png")));
		// In b, two.png comes out as pic-2 and no pic-1 is written.
		assertFalse(Files.exists(out.resolve("b/pic-1.png")));
	}

	/** The first value of the picture's first quantization table (DQT), past the thumbnail in the EXIF segment. */
	private static int firstQuantizer(byte[] jpeg)
	{
		// Walks JPEG segments from index 2, past the FF D8 start: byte i+1 is the marker code and
		// bytes i+2 and i+3 the big-endian length, which counts itself but not the two marker
		// bytes, hence the step 2 + length. Jumping whole segments means tables inside the EXIF
		// thumbnail are never seen. In a DQT segment byte i+4 holds precision and table id, so i+5
		// is the first value.
		for (int i = 2; i + 5 < jpeg.length; i += 2 + ((jpeg[i + 2] & 0xff) << 8 | jpeg[i + 3] & 0xff))
			if ((jpeg[i + 1] & 0xff) == 0xdb)
				return jpeg[i + 5] & 0xff;
		// -1 when the walk passes the end of the array without meeting a DQT marker.
		return -1;
	}
}

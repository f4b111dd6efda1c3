/*
 * Makes small pictures with ImageIO or by hand, then reads, converts, scales, thumbnails and saves
 * them through ImageLoader and FreeImageBitmap, checking sizes and sampled colours against what
 * was drawn. Most pictures come from halves, red left and blue right, so the colour at a known
 * point shows whether a picture was turned, cropped or stretched. exifJpeg builds an EXIF APP1
 * segment byte by byte and splices it into an ImageIO JPEG, supplying orientation, date taken and
 * thumbnail. Bitmaps opened or made here are released with unload once checked.
 */
package com.talsalia.vmark.imaging;

import com.dravevex.FreeImageBitmap;
import com.dravevex.FreeImageFormat;
import com.talsalia.vmark.util.IO;
import com.talsalia.vmark.watermark.ImageWatermarker;
import com.talsalia.vmark.watermark.WatermarkManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Image input and output through FreeImage (the native stand-in): pictures made here are read and
 * written by ImageLoader and FreeImageBitmap as the editor and the export call them.
 */
class ImageLoaderTest
{
	/**
	 * Opaque ARGB values the halves pictures are sampled against.
	 */
	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

	@TempDir
	Path dir;

	@Test
	void opensJpegWithExifRotationPngWithAlphaTiffGifBmp() throws Exception
	{
		// The loads below go through the native library; this makes its absence fail with a plain
		// message.
		assertTrue(IO.hasNativeLibrary(), "native library found, program not in debug mode");

		// stored 40x20, red left, blue right; orientation 6 = turn 90 degrees clockwise: red comes on top
		BufferedImage img = ImageLoader.loadImage(exifJpeg(halves(40, 20, BufferedImage.TYPE_INT_RGB), 6, "2019:05:04 13:14:15", false, "turned.jpg"), false);
		assertEquals(new Dimension(20, 40), new Dimension(img.getWidth(), img.getHeight()));
		// Tolerance 40 allows for JPEG loss; (10, 4) lies in the top part and (10, 35) in the
		// bottom part of the turned picture.
		assertColor(RED, img.getRGB(10, 4), 40);
		assertColor(BLUE, img.getRGB(10, 35), 40);

		// PNG with alpha: half-transparent red left, fully transparent right
		BufferedImage argb = new BufferedImage(30, 30, BufferedImage.TYPE_INT_ARGB);
		argb.setRGB(0, 0, 15, 30, filled(15 * 30, 0x80FF0000), 0, 15);
		// Tolerance 0 below: the half-transparent alpha must come back exactly.
		img = ImageLoader.loadImage(write(argb, "png", "alpha.png"), false);
		assertColor(0x80FF0000, img.getRGB(5, 5), 0);
		assertEquals(0, img.getRGB(25, 5) >>> 24, "transparent stays transparent");

		// TIFF, GIF (a palette picture), BMP, and a PNG under a .jpg name (the content decides)
		for (var entry : Map.of("tif", FreeImageFormat.TIFF, "gif", FreeImageFormat.GIF, "bmp", FreeImageFormat.BMP, "jpg", FreeImageFormat.PNG).entrySet())
		{
			// The format's lower-case name doubles as the ImageIO writer name.
			String path = write(halves(24, 16, BufferedImage.TYPE_INT_RGB), entry.getValue().name().toLowerCase(), "picture." + entry.getKey());
			// detectFormat must report the content's format whatever the extension says.
			assertEquals(entry.getValue(), FreeImageBitmap.detectFormat(path));
			img = ImageLoader.loadImage(path, false);
			assertEquals(new Dimension(24, 16), new Dimension(img.getWidth(), img.getHeight()), path);
			// Tolerance 0: pure red and blue must survive every format here, the GIF palette
			// included.
			assertColor(RED, img.getRGB(2, 8), 0);
			assertColor(BLUE, img.getRGB(21, 8), 0);
		}
	}

	@Test
	void readsPictureInfoWithExifDateElseFileDate() throws Exception
	{
		var format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		String jpeg = exifJpeg(halves(40, 20, BufferedImage.TYPE_INT_RGB), 1, "2019:05:04 13:14:15", false, "holiday.jpg");
		Files.setLastModifiedTime(Path.of(jpeg), FileTime.fromMillis(1500000000000L));
		ImageInfo info = ImageLoader.readPhotoInfo(jpeg);
		// The EXIF date taken wins over the file time set just before.
		assertEquals(new ImageInfo("holiday", 40, 20, 0, 0, format.parse("2019:05:04 13:14:15")), info);

		String png = write(halves(30, 10, BufferedImage.TYPE_INT_RGB), "png", "plain.png");
		Files.setLastModifiedTime(Path.of(png), FileTime.fromMillis(1500000000000L));
		// Without EXIF the file's modification time is the date.
		assertEquals(new ImageInfo("plain", 30, 10, 0, 0, new Date(1500000000000L)), ImageLoader.readPhotoInfo(png));

		// the export copies the pixels into a new bitmap and the metadata with them: the date stays
		FreeImageBitmap original = ImageLoader.openImage(jpeg, true);
		// toIntImage carries pixels only; copyMetadataFrom brings the EXIF block across, so the
		// saved file keeps the date taken.
		FreeImageBitmap copy = FreeImageBitmap.fromBufferedImage(original.toIntImage());
		copy.copyMetadataFrom(original);
		String out = dir.resolve("out.jpg").toString();
		assertTrue(ImageLoader.trySave(copy, out, 90));
		assertEquals(format.parse("2019:05:04 13:14:15"), ImageLoader.readPhotoInfo(out).getDate());
		original.unload();
		copy.unload();
	}

	@Test
	void makesSquareThumbnailsFromTheEmbeddedOneAndFittedThumbnails() throws Exception
	{
		// a camera JPEG with an EXIF thumbnail, a JPEG the program saved (it embeds one), a JPEG without
		String camera = exifJpeg(halves(40, 20, BufferedImage.TYPE_INT_RGB), 1, "2019:05:04 13:14:15", true, "camera.jpg");
		String saved = dir.resolve("saved.jpg").toString();
		FreeImageBitmap fib = FreeImageBitmap.fromBufferedImage(halves(300, 150, BufferedImage.TYPE_INT_RGB));
		assertTrue(ImageLoader.trySave(fib, saved, 90));
		fib.unload();
		for (String path : List.of(camera, saved))
		{
			// The camera thumbnail is 4:3 with black bars above and below the 2:1 picture; the
			// square must be cut from the picture between them.
			BufferedImage thumb = ImageLoader.createSquareThumbnail(path, 64);
			assertNotNull(thumb, path);
			assertEquals(new Dimension(64, 64), new Dimension(thumb.getWidth(), thumb.getHeight()));
			// In a centred, unstretched crop the halves meet at column 32, so column 26 is red.
			assertColor(RED, thumb.getRGB(26, 32), 40);          // centred, not stretched: halves meet at 32
			// Row 61 is near the bottom edge, where a kept bar would show black.
			assertColor(BLUE, thumb.getRGB(38, 61), 40);          // no black bars
		}
		// A JPEG without an embedded thumbnail and a PNG both give null.
		assertNull(ImageLoader.createSquareThumbnail(write(halves(40, 20, BufferedImage.TYPE_INT_RGB), "jpeg", "bare.jpg"), 64));
		assertNull(ImageLoader.createSquareThumbnail(write(halves(40, 20, BufferedImage.TYPE_INT_RGB), "png", "bare.png"), 64));

		// fitted thumbnail: scaled to cover, centred, transparent parts on white
		BufferedImage argb = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
		argb.setRGB(0, 0, 100, 100, filled(100 * 100, RED), 0, 100);
		// Covering 50x40 from 200x100 takes scale max(50/200, 40/100) = 0.4, giving 80x40, centred
		// by cutting 15 columns each side. Column 5 comes from source column (5 + 15) / 0.4 = 50,
		// in the red part; column 45 from 150, transparent, so it shows white.
		Thumbnail thumb = ImageLoader.createThumbnail(write(argb, "png", "logo.png"), 50, 40);
		// width and height report the source's full size, not the thumbnail's.
		assertEquals(200, thumb.width);
		assertEquals(100, thumb.height);
		assertEquals(new Dimension(50, 40), new Dimension(thumb.image.getWidth(), thumb.image.getHeight()));
		assertColor(RED, thumb.image.getRGB(5, 20), 0);
		assertColor(0xFFFFFFFF, thumb.image.getRGB(45, 20), 0);
	}

	@Test
	void resizesDownAndUp() throws Exception
	{
		FreeImageBitmap fib = ImageLoader.openImage(write(halves(200, 100, BufferedImage.TYPE_INT_RGB), "png", "big.png"), false);
		for (Dimension size : List.of(new Dimension(40, 20), new Dimension(300, 150)))
		{
			// resize returns a new bitmap, released below; fib stays open for the next size.
			FreeImageBitmap resized = fib.resize(size.width, size.height);
			assertEquals(size, resized.getDimension());
			BufferedImage img = resized.toIntImage();
			// Sampling at 1/8 and 7/8 of the width keeps clear of the seam, where filtering blends
			// the halves; tolerance 8 allows small resampling error.
			assertColor(RED, img.getRGB(size.width / 8, size.height / 2), 8);
			assertColor(BLUE, img.getRGB(size.width * 7 / 8, size.height / 2), 8);
			resized.unload();
		}
		fib.unload();
	}

	@Test
	void writesCopyrightMetadataAndReadsItBack() throws Exception
	{
		WatermarkManager manager = new WatermarkManager();
		manager.settings.setCopyright("Jane Doe 2024");
		ImageWatermarker watermarker = new ImageWatermarker(manager, List.of(), false);
		for (String name : List.of("c.jpg", "c.png"))
		{
			String path = dir.resolve(name).toString();
			FreeImageBitmap fib = FreeImageBitmap.fromBufferedImage(halves(20, 10, BufferedImage.TYPE_INT_RGB));
			// The metadata goes into the bitmap before saving, and trySave writes it with the
			// file.
			watermarker.writeMetadata(fib, path);
			assertTrue(ImageLoader.trySave(fib, path, 90));
			fib.unload();

			fib = ImageLoader.openImage(path, false);
			String model = name.endsWith(".jpg") ? "IPTC" : "COMMENTS";
			assertEquals("\u00a9 Jane Doe 2024", fib.getMetadata(model, "CopyrightNotice"), name);
			fib.unload();
		}
	}

	@Test
	void savesJpegAtTwoQualitiesPngTiffGifBmp() throws Exception
	{
		BufferedImage source = halves(64, 48, BufferedImage.TYPE_INT_RGB);
		var random = new java.util.Random(4);
		// Random pixels in the top 24 rows make the JPEG size depend clearly on quality.
		for (int i = 0; i < 64 * 24; i++)
			source.setRGB(i % 64, i / 64, random.nextInt());   // detail in the top half
		FreeImageBitmap fib = FreeImageBitmap.fromBufferedImage(source);

		String high = dir.resolve("high.jpg").toString(), low = dir.resolve("low.jpg").toString();
		assertTrue(ImageLoader.trySave(fib, high, 95));
		assertTrue(ImageLoader.trySave(fib, low, 20));
		// The quality-95 file must be over 1.5 times the size of the quality-20 one.
		assertTrue(Files.size(Path.of(high)) > Files.size(Path.of(low)) * 3 / 2, "quality sets the JPEG size");

		for (var entry : Map.of("png", FreeImageFormat.PNG, "tif", FreeImageFormat.TIFF, "gif", FreeImageFormat.GIF, "bmp", FreeImageFormat.BMP, "jpg", FreeImageFormat.JPEG).entrySet())
		{
			String path = dir.resolve("out." + entry.getKey()).toString();
			// The format is chosen from the extension; detectFormat then confirms the content
			// matches it.
			assertTrue(ImageLoader.trySave(fib, path, 90), path);
			assertEquals(entry.getValue(), FreeImageBitmap.detectFormat(path));
			BufferedImage back = ImageIO.read(new File(path));
			assertEquals(new Dimension(64, 48), new Dimension(back.getWidth(), back.getHeight()), path);
			// Row 40 lies in the plain bottom half, away from the random rows; JPEG gets tolerance
			// 40, the other formats 24.
			assertColor(RED, back.getRGB(4, 40), entry.getValue() == FreeImageFormat.JPEG ? 40 : 24);
			assertColor(BLUE, back.getRGB(60, 40), entry.getValue() == FreeImageFormat.JPEG ? 40 : 24);
		}
		fib.unload();

		// a picture with alpha saved as JPEG and GIF (converted on saving)
		BufferedImage argb = halves(20, 20, BufferedImage.TYPE_INT_ARGB);
		fib = FreeImageBitmap.fromBufferedImage(argb);
		for (String name : List.of("alpha.jpg", "alpha.gif"))
		{
			String path = dir.resolve(name).toString();
			assertTrue(ImageLoader.trySave(fib, path, 90), name);
			// (15, 10) is in the blue half, which must stay blue after the alpha is converted
			// away.
			assertColor(BLUE, ImageIO.read(new File(path)).getRGB(15, 10), 40);
		}
		fib.unload();

		// An extension with no known format throws IIOException with a message rather than
		// returning false.
		IIOException e = assertThrows(IIOException.class, () -> ImageLoader.trySave(FreeImageBitmap.fromBufferedImage(source), dir.resolve("out.xyz").toString(), 90));
		assertNotNull(e.getMessage());
	}

	@Test
	void copiesAndConversionsLeaveTheCallersPicturesAsTheyAre() throws Exception
	{
		// a picture copied into a bitmap keeps its own pixels, whatever its layout
		for (int type : new int[] { BufferedImage.TYPE_3BYTE_BGR, BufferedImage.TYPE_INT_BGR })
		{
			BufferedImage source = halves(20, 10, type);
			FreeImageBitmap fib = FreeImageBitmap.fromBufferedImage(source);
			assertColor(RED, fib.toIntImage().getRGB(2, 5), 0);
			assertColor(RED, source.getRGB(2, 5), 0);
			assertColor(BLUE, source.getRGB(17, 5), 0);
			fib.unload();
		}

		// a bitmap sharing another's memory is converted into its own copy; the owner keeps its picture
		FreeImageBitmap owner = FreeImageBitmap.fromBufferedImage(halves(20, 10, BufferedImage.TYPE_INT_RGB));
		// view shares owner's memory through asRasterView.
		FreeImageBitmap view = FreeImageBitmap.fromBufferedImage(owner.asRasterView());
		// Converting the view must give it its own 32-bit buffer; the owner stays 24 bits and
		// keeps its blue.
		view.convertTo32Bits();
		assertEquals(32, view.getBPP());
		assertEquals(24, owner.getBPP());
		assertColor(BLUE, owner.toIntImage().getRGB(17, 5), 0);
		view.unload();
		owner.unload();
	}

	@Test
	void supportedFileTestAndErrorsOfMissingOrCorruptFiles() throws Exception
	{
		// The extension check ignores case and takes both tiff spellings.
		for (String name : List.of("a.jpg", "b.JPEG", "c.png", "d.tif", "e.tiff", "f.gif", "g.bmp"))
			assertTrue(ImageLoader.isSupportedImage(dir.resolve(name).toString()), name);
		// Names with a ._ prefix and paths under __MACOSX are refused even with an image
		// extension.
		for (String name : List.of("notes.txt", "._a.jpg", "__MACOSX/a.jpg", "a.b"))
			assertFalse(ImageLoader.isSupportedImage(dir.resolve(name).toString()), name);

		String missing = dir.resolve("missing.jpg").toString();
		// Each error message ends with the file's path, for a missing file, a truncated JPEG and a
		// text file alike.
		IIOException e = assertThrows(IIOException.class, () -> ImageLoader.loadImage(missing, false));
		assertTrue(e.getMessage().endsWith(missing), e.getMessage());

		Path corrupt = dir.resolve("corrupt.jpg");
		// A valid JPEG cut to its first 100 bytes.
		Files.write(corrupt, Arrays.copyOf(Files.readAllBytes(Path.of(write(halves(40, 20, BufferedImage.TYPE_INT_RGB), "jpeg", "whole.jpg"))), 100));
		e = assertThrows(IIOException.class, () -> ImageLoader.readPhotoInfo(corrupt.toString()));
		assertTrue(e.getMessage().endsWith(corrupt.toString()), e.getMessage());

		Path text = Files.writeString(dir.resolve("notes.txt"), "not a picture");
		e = assertThrows(IIOException.class, () -> ImageLoader.createThumbnail(text.toString(), 32, 32));
		assertTrue(e.getMessage().endsWith(text.toString()), e.getMessage());
	}

	/** A picture red in its left half, blue in its right half. */
	static BufferedImage halves(int w, int h, int type)
	{
		BufferedImage img = new BufferedImage(w, h, type);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, w / 2, h);
		g.setColor(Color.BLUE);
		// w - w/2 takes the extra column of an odd width so the whole picture is filled: width 5
		// gives 2 red and 3 blue columns.
		g.fillRect(w / 2, 0, w - w / 2, h);
		g.dispose();
		return img;
	}

	static int[] filled(int n, int argb)
	{
		int[] data = new int[n];
		Arrays.fill(data, argb);
		return data;
	}

	/**
	 * Compares all four ARGB bytes, alpha included, each within tolerance: 0xFFFF0000 against
	 * 0xFFF00A05 differs by 15, 10 and 5, passing at 40.
	 */
	static void assertColor(int expected, int actual, int tolerance)
	{
		for (int shift = 0; shift < 32; shift += 8)
			if (Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) > tolerance)
				fail(String.format("expected %08X, got %08X", expected, actual));
	}

	String write(BufferedImage img, String format, String name) throws IOException
	{
		// ImageIO.write returns false when it has no writer for the format name, so a missing
		// writer fails here.
		File file = dir.resolve(name).toFile();
		assertTrue(ImageIO.write(img, format, file), format);
		return file.getPath();
	}

	/** A JPEG with an EXIF block as cameras write it: orientation, date taken, optionally a thumbnail. */
	String exifJpeg(BufferedImage img, int orientation, String date, boolean withThumbnail, String name) throws IOException
	{
		byte[] thumb = new byte[0];
		if (withThumbnail)
		{
			// 4:3 as cameras make them, the 2:1 picture between black bars
			BufferedImage small = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			small.getGraphics().drawImage(halves(160, 80, BufferedImage.TYPE_INT_RGB), 0, 20, null);
			var out = new ByteArrayOutputStream();
			ImageIO.write(small, "jpeg", out);
			thumb = out.toByteArray();
		}
		// 200 bytes hold the fixed part: 6 for the Exif prefix, 8 for the TIFF header, 30 for
		// IFD0, 18 for the EXIF IFD, 20 for the date and 42 for IFD1, 124 in all.
		ByteBuffer b = ByteBuffer.allocate(200 + thumb.length);
		// "MM" marks big-endian, ByteBuffer's default order; offsets count from this M, six bytes
		// in, and 8 points to IFD0 right after the header.
		b.put("Exif\0\0MM".getBytes(StandardCharsets.US_ASCII)).putShort((short) 42).putInt(8);
		b.putShort((short) 2);                         // IFD0 at 8: orientation, pointer to the EXIF IFD
		// Types 3, 4 and 2 are SHORT, LONG and ASCII; a SHORT sits in the high half of the
		// big-endian value field, hence the shift by 16.
		entry(b, 0x0112, 3, 1, orientation << 16);
		// IFD0 is 2 + 2*12 + 4 = 30 bytes, so the EXIF IFD starts at 8 + 30 = 38.
		entry(b, 0x8769, 4, 1, 38);
		// IFD0's next-IFD link: 76 chains IFD1 with the thumbnail, 0 ends the chain.
		b.putInt(withThumbnail ? 76 : 0);
		b.putShort((short) 1);                         // EXIF IFD at 38: date taken, its text at 56
		// The EXIF IFD is 2 + 12 + 4 = 18 bytes, so the text starts at 38 + 18 = 56; 19 date
		// characters plus a terminating zero make the count 20 and put IFD1 at 76.
		entry(b, 0x9003, 2, 20, 56);
		b.putInt(0);
		b.put((date + "\0").getBytes(StandardCharsets.US_ASCII));
		if (withThumbnail)
		{
			b.putShort((short) 3);                     // IFD1 at 76: JPEG thumbnail at 118
			// IFD1 is 2 + 3*12 + 4 = 42 bytes, so the thumbnail starts at 76 + 42 = 118; the next
			// two entries give its offset and length.
			entry(b, 0x0103, 3, 1, 6 << 16);
			entry(b, 0x0201, 4, 1, 118);
			entry(b, 0x0202, 4, 1, thumb.length);
			b.putInt(0);
			b.put(thumb);
		}
		var jpeg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpeg", jpeg);
		byte[] plain = jpeg.toByteArray();
		var out = new ByteArrayOutputStream();
		// ImageIO's JPEG is split after its start marker so APP1 comes first, ahead of the
		// segments ImageIO wrote.
		out.write(plain, 0, 2);                        // SOI, then APP1 "Exif"
		// The APP1 length counts its own two bytes but not the marker, hence position + 2, written
		// big-endian.
		out.write(new byte[] { (byte) 0xFF, (byte) 0xE1, (byte) ((b.position() + 2) >> 8), (byte) (b.position() + 2) });
		out.write(b.array(), 0, b.position());
		out.write(plain, 2, plain.length - 2);
		Path file = dir.resolve(name);
		Files.write(file, out.toByteArray());
		return file.toString();
	}

	static void entry(ByteBuffer b, int tag, int type, int count, int value)
	{
		// One 12-byte IFD entry: tag, type, count, then the value or offset.
		b.putShort((short) tag).putShort((short) type).putInt(count).putInt(value);
	}
}

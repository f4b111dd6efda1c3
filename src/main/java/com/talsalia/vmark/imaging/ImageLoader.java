/*
 * Loads, thumbnails, inspects and saves images through the native FreeImageBitmap wrapper,
 * returning BufferedImage, Thumbnail or ImageInfo values. All loads pass through openNative, which
 * detects the format, sets format-specific flags, retries a failed load once and throws
 * IIOException. openImage and createThumbnail then normalize bit depth and convert to sRGB.
 * Methods that open a bitmap unload it after copying their data out, except openImage, whose
 * caller takes ownership. Messages, metadata arguments, the date pattern and name filters come
 * from lookupStrings, which is built once at class initialization.
 */
package com.talsalia.vmark.imaging;

import com.dravevex.ColorType;
import com.dravevex.FreeImageBitmap;
import com.dravevex.FreeImageFormat;
import com.dravevex.QuantizeMode;
import com.dravevex.ResampleFilter;
import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.StringUtils;
import com.talsalia.vmark.controls.UiConstants;
import com.talsalia.vmark.util.IO;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.IIOException;

import lombok.SneakyThrows;

public class ImageLoader
{
	/**
	 * The native bitmap is unloaded in the finally block even if toIntImage throws, so only the
	 * Java copy outlives the call.
	 */
	public static BufferedImage loadImage(String filename, boolean accurate) throws IIOException
	{
		FreeImageBitmap fib = openImage(filename, accurate);
		try
		{
			return fib.toIntImage();
		}
		finally
		{
			fib.unload();
		}
	}

	/**
	 * Any depth other than 24 or 32 bits becomes 32 when transparent and 24 otherwise. For
	 * example, an 8-bit palette file with transparency goes to 32 and a 1-bit file without it goes
	 * to 24. A 32-bit file whose color type is plain RGB also drops to 24. The caller must unload
	 * the result.
	 */
	public static FreeImageBitmap openImage(String filename, boolean accurate)
	{
		FreeImageBitmap fib = openNative(filename, accurate, true);

		// Fix palettized and monochrome images
		if (fib.getBPP() != 24 && fib.getBPP() != 32)
		{
			if (fib.isTransparent())
				fib.convertTo32Bits();
			else
				fib.convertTo24Bits();
		}

		// Fix 32bit files that contain no transparent data
		if (fib.getBPP() == 32 && fib.getColorType() == ColorType.RGB)
			fib.convertTo24Bits();

		// Move colors to sRGB colorspace
		fib.convertTosRGB();

		return fib;
	}

	/**
	 * Returns null for formats other than JPEG and TIFF, or when no thumbnail is embedded. The
	 * full image is opened without pixels, since only its size and its embedded thumbnail are
	 * used.
	 */
	public static BufferedImage createSquareThumbnail(String filename, int dim) throws IIOException
	{
		Notifier[] notifiers = UiConstants.getItems();

		// No thumbnail
		FreeImageFormat format = FreeImageBitmap.detectFormat(filename);
		if (format != FreeImageFormat.JPEG && format != FreeImageFormat.TIFF)
			return null;

		FreeImageBitmap fib = openNative(filename, false, false);
		if (fib == null)
			return null;

		BufferedImage thumbnail = null;

		FreeImageBitmap thumb = fib.getEmbeddedThumbnail();
		if (thumb != null)
		{
			BufferedImage thumbImage = thumb.toIntImage();

			// Recalculate image dims
			int imageWidth  = fib.getWidth();
			int imageHeight = fib.getHeight();

			int thumbActualHeight = thumbImage.getHeight();
			int thumbActualWidth  = thumbImage.getWidth();

			float actualAspect = (float)thumbActualWidth / thumbActualHeight;
			float realAspect = (float)imageWidth / imageHeight;

			// When the proportions differ, one side of the visible region is recomputed from the
			// full image's aspect ratio, and drawImage later takes that region from the
			// thumbnail's center. Example: a 160x120 thumbnail of a 6000x3376 image keeps width
			// 160 and gets height 160*3376/6000 = 90.
			if (actualAspect != realAspect)
			{
				if (imageWidth >= imageHeight)
				{
					thumbActualHeight = thumbActualWidth * imageHeight / imageWidth;
					if (notifiers == null)
						thumbActualWidth = thumbActualHeight * imageWidth / imageHeight;
				}
				else
					thumbActualWidth = thumbActualHeight * imageWidth / imageHeight;
			}

			// Resize thumbnail if necessary
			if (thumbActualWidth != dim || thumbActualHeight != dim)
			{
				int width;
				int height;

				if (thumbActualWidth < thumbActualHeight)
				{
					width  = dim;
					height = dim * thumbActualHeight / thumbActualWidth;
					if (notifiers == null)
					{
						height = dim;
						width  = dim * thumbActualWidth / thumbActualHeight;
					}
				}
				else
				{
					// The region's shorter side fills dim and the longer side overflows, cut
					// evenly by the canvas. Example with dim 100 and the 160x90 region: width is
					// 100*160/90 = 177, drawn from x = -38 to 139, while source rows 15 to 105 are
					// read.
					height = dim;
					width  = dim * thumbActualWidth / thumbActualHeight;
				}

				BufferedImage newImage = new BufferedImage(dim, dim, thumbImage.getType());
				Graphics2D g = (Graphics2D) newImage.getGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(
					thumbImage,
					(dim - width) / 2,
					(dim - height) / 2,
					(dim - width) / 2 + width,
					(dim - height) / 2 + height,
					(thumbImage.getWidth() - thumbActualWidth) / 2,
					(thumbImage.getHeight() - thumbActualHeight) / 2,
					(thumbImage.getWidth() - thumbActualWidth) / 2 + thumbActualWidth,
					(thumbImage.getHeight() - thumbActualHeight) / 2 + thumbActualHeight,
					null);
				g.dispose();
				thumbImage.flush();
				thumbImage = newImage;
			}
			thumbnail = thumbImage;
		}
		fib.unload();
		return thumbnail;
	}

	/**
	 * Scales the image to cover width x height while keeping its aspect ratio, then renderToSize
	 * produces the exact size. Example: 4000x3000 into 200x200 first gives 200x150; 150 is under
	 * 200, so 266x200 is used instead. The Thumbnail keeps the source's 4000x3000, not the
	 * rendered size.
	 */
	public static Thumbnail createThumbnail(String filename, int width, int height) throws IIOException
	{
		FreeImageBitmap fib = openNative(filename, false, true);
		int w1 = fib.getWidth();
		int h1 = fib.getHeight();
		Notifier[] notifiers = UiConstants.getItems();

		int w2 = width;
		int h2 = h1 * w2 / w1;

		if (h2 < height)
		{
			h2 = height;
			w2 = w1 * h2 / h1;
		}
		// The original is unloaded as soon as the BOX-filtered copy exists, and the copy is
		// unloaded after rendering.
		FreeImageBitmap rescaled = fib.rescale(w2, h2, ResampleFilter.BOX);
		fib.unload();
		fib = rescaled;

		if (fib.getBPP() != 24 && fib.getBPP() != 32)
		{
			if (fib.isTransparent())
			{
				fib.convertTo32Bits();

				if (notifiers == null)
					fib.convertTo24Bits();
			}
			else
				fib.convertTo24Bits();
		}

		// Move colors to sRGB colorspace
		fib.convertTosRGB();

		BufferedImage img = fib.renderToSize(width, height);
		Thumbnail thumb = new Thumbnail();
		thumb.image = img;
		thumb.width = w1;
		thumb.height = h1;
		fib.unload();
		return thumb;
	}

	/**
	 * Any IOException, including the IIOException from a failed or unrecognized load, becomes
	 * null; other exceptions still propagate.
	 */
	public static BufferedImage loadImageOrNull(String name)
	{
		// without the native library (debug mode) nothing can be loaded
		if (!IO.hasNativeLibrary())
			return null;

		// Try main file
		try
		{
			return loadImage(IO.baseDir.resolve(Paths.get(name)).toString(), true);
		}
		catch (IOException e)
		{
		}

		return null;
	}

	public static ImageInfo readPhotoInfo(String path)
	{
		FreeImageBitmap fib = openNative(path, false, false);
		try
		{
			return buildPhotoInfo(path, fib);
		}
		finally
		{
			fib.unload();
		}
	}

	/**
	 * The taken time falls back in order: first the metadata value parsed with the pattern in
	 * lookupStrings[3], then the file's last-modified time, then the current time, so it is never
	 * null. Parse errors and file-access errors just move on to the next source.
	 */
	public static ImageInfo buildPhotoInfo(String path, FreeImageBitmap fib)
	{
		Path filePath = Paths.get(path);
		Date takenTime = null;
		try
		{
			// Try to read the date from metadata (swallow parse errors)
			String metadataStr = fib.getMetadata(lookupStrings[1], lookupStrings[0]);
			if (!StringUtils.areEqual(metadataStr, ""))
			{
				SimpleDateFormat parser = new SimpleDateFormat(lookupStrings[3]);
				takenTime = parser.parse(metadataStr);
			}
		}
		catch (ParseException ex)
		{
		}

		try
		{
			if (takenTime == null)
			{
				long ms = Files.getLastModifiedTime(filePath).toMillis();
				takenTime = new Date(ms);
			}
		}
		catch (IOException ex)
		{
		}

		if (takenTime == null)
			takenTime = new Date();

		String title = IO.getBaseName(filePath.getFileName().toString());
		return new ImageInfo(title, fib.getWidth(), fib.getHeight(), 0, 0, takenTime);
	}

	/**
	 * JPEG output forces the caller's bitmap to 24 bits, and JPEG or TIFF output refreshes its
	 * embedded thumbnail. GIF output is quantized into a separate copy, so the caller's bitmap is
	 * left untouched. Returns the library's save result.
	 */
	public static boolean trySave(FreeImageBitmap bitmap, String filename, int quality) throws IIOException
	{
		FreeImageFormat format = FreeImageBitmap.detectFormat(filename);
		if (format == FreeImageFormat.UNKNOWN)
			throw new IIOException(lookupStrings[2]);

		int flags = 0;

		// JPEG save flags with the given quality in the low bits
		if (format == FreeImageFormat.JPEG)
		{
			// quality is not masked, so it must fit in the low 16 bits or it changes the higher
			// flag bits.
			flags = 0x30000 | quality;
			if (bitmap.getBPP() != 24)
				bitmap.convertTo24Bits();
		}

		// Copy thumbnails
		if (format == FreeImageFormat.JPEG || format == FreeImageFormat.TIFF)
			bitmap.updateThumbnail();

		// We need to quantize the bitmap if outputting GIF
		if (format == FreeImageFormat.GIF && bitmap.getColorType() != ColorType.PALETTE)
		{
			FreeImageBitmap gifBitmap = bitmap.colorQuantize(QuantizeMode.NN);
			try
			{
				return gifBitmap.save(format, filename, flags);
			}
			finally
			{
				gifBitmap.unload();
			}
		}
		else
			return bitmap.save(format, filename, flags);
	}

	/**
	 * Rejects paths under four characters, file names starting with lookupStrings[6] and paths
	 * containing lookupStrings[5]; all other paths are judged by getFormatFromFilename alone.
	 */
	public static boolean isSupportedImage(String path)
	{
		if (path.length() < 4)
			return false;

		String name = Paths.get(path).getFileName().toString();
		if (name.startsWith(lookupStrings[6]) || path.contains(lookupStrings[5]))
			return false;

		FreeImageFormat fif = FreeImageBitmap.getFormatFromFilename(path);
		return fif != FreeImageFormat.UNKNOWN;
	}

	@SneakyThrows
	private static FreeImageBitmap openNative(String filename, boolean accurate, boolean loadPixels) {
		FreeImageFormat format = FreeImageBitmap.detectFormat(filename);
		if (format == FreeImageFormat.UNKNOWN)
			throw new IIOException(lookupStrings[7] + filename);

		int flags = 0;

		if (format == FreeImageFormat.JPEG)
			flags = 8 | (accurate ? 2 : 1);

		// Only the header when the pixels are not needed
		if (!loadPixels)
			flags |= 0x8000;

		FreeImageBitmap fib = new FreeImageBitmap();
		// A failed load is retried once after 500 ms. An interrupt during the wait is swallowed
		// and the retry still runs.
		if (!fib.load(format, filename, flags))
		{
			try
			{
				Thread.sleep(500L);
			}
			catch (InterruptedException e)
			{
			}
			if (!fib.load(format, filename, flags))
				throw new IIOException(lookupStrings[4] + filename);
		}

		return fib;
	}

	private static final String[] lookupStrings = decodeStrings();

	// Decodes the string table from two encoded blobs of length-prefixed chunks
	private static String[] decodeStrings()
	{
		String[] decoded = new String[8];
		// The first blob fills slots from index 0 and returns the next free index for the second
		// blob; together the two blobs must fit the eight slots.
		int count = decodeChunks("\272\253\363\271\234aq\233\205\365\265\257ar\237\246\011\273\222\316\232\227MD\267\214\025\253\244\354\262\247\177r\336\245\362\250\270}h\336\254\350\256\245ih\023\207\263\376\245\362EQ\304\256\343\374\200@&\223\247\275\257\273\025\275\253\351\262\247|<\214\257\346\270\350xu\235\276\362\256\2552<\010\241\225\312\235\213GO\246", 16, 166, decoded, 0);
		decodeChunks("^\033\030%*b<)\361\374P4`12\363\340\025do=4\353\363\004~)", 2, 40, decoded, count);
		return decoded;
	}

	/**
	 * Only the first chunk's length is passed in; after each chunk, one character holds the next
	 * chunk's length and is skipped. Example: firstLength 2 and blob "ab", (char)3, "cde" yield
	 * chunks "ab" and "cde" into target[index] and target[index+1], and return index+2.
	 */
	private static int decodeChunks(String blob, int firstLength, int seed, String[] target, int index)
	{
		int length = firstLength;
		int pos = -1;
		while (true)
		{
			pos++;
			target[index++] = decodeString(blob.substring(pos, pos + length), seed);
			pos += length;
			if (pos >= blob.length())
				return index;
			length = blob.charAt(pos);
		}
	}

	/**
	 * XORs each character with seed XOR a key that cycles through seven values by position, so a
	 * second pass with the same seed restores the input. The chunk must be non-empty, because the
	 * do-while reads chars[0] before testing the length.
	 */
	private static String decodeString(String chunk, int seed)
	{
		char[] chars = chunk.toCharArray();
		int i = 0;
		do
		{
			int key;
			switch (i % 7)
			{
				case 0:
					key = 88;
					break;
				case 1:
					key = 108;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 122;
					break;
				case 4:
					key = 110;
					break;
				case 5:
					key = 174;
					break;
				default:
					key = 186;
					break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ key));
			i++;
		}
		while (i < chars.length);
		return new String(chars).intern();
	}
}

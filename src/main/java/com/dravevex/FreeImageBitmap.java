package com.dravevex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

import javax.imageio.IIOException;

/**
 * This class encapsulates a <strong>FreeImage</strong> bitmap.
 * <p>
 * An instance can be extracted from a <code>BufferedImage</code>. If the
 * <code>BufferedImage</code> is backed by a <code>BitmapRaster</code>, then the
 * <code>FreeImageBitmap</code> will share memory with the
 * <code>BufferedImage</code>. Otherwise, the <code>FreeImageBitmap</code> will
 * copy the data out into native memory.
 * <p>
 * The <code>BufferedImage</code> returned by <code>asRasterView()</code> is
 * backed by a <code>BitmapRaster</code>, and therefore shares memory with the
 * <code>FreeImageBitmap</code>.
 */
public class FreeImageBitmap {

	/**
	 * Handle of the native bitmap.
	 */
	private long handle;

	/**
	 * Indicates that <code>handle</code> represents memory owned by this
	 * instance, and, as such, is responsible for directing the memory to be freed.
	 */
	private boolean owned;

	static {
		errorMessage = deobfuscate("\353\000\"\356P\315w\354\0324\377\000\336w\362\001$\351\000\311a\356\013");
	}

	/**
	 * Tries to identify the format of the specified file by examining its
	 * contents, or its file name. The file name is only checked if the content
	 * check fails.
	 *
	 * @param fileName Name of file to check
	 * @return Format guessed from file contents or name, or
	 *         {@link FreeImageFormat#UNKNOWN UNKNOWN}
	 */
	public static FreeImageFormat detectFormat(String fileName) {

		int result = FreeImageNative.GetFileType(fileName);

		/* If FreeImage fails to detect the type right, though, try the filename... */
		if (result == FreeImageFormat.UNKNOWN.value) {
			result = FreeImageNative.GetFIFFromFilename(fileName);
		}

		return FreeImageFormat.fromValue(result);
	}

	/**
	 * Try to identify a file format using the extension from fileName.
	 *
	 * @param fileName Name of a file used for extension detection.
	 * @return FreeImage file format for <i>fileName</i> or
	 *         {@link FreeImageFormat#UNKNOWN UNKNOWN}
	 */
	public static FreeImageFormat getFormatFromFilename(String fileName) {
		return FreeImageFormat.fromValue(FreeImageNative.GetFIFFromFilename(fileName));
	}

	/**
	 * Retrieve the bitmap behind a <code>BitmapRaster</code>-backed image, or copy
	 * the image data into a new bitmap.
	 *
	 * @return A bitmap which shares memory with the image, a copy, or
	 *         <code>null</code> if the image could not be copied
	 *
	 * @see #isNativeBacked(BufferedImage)
	 */
	public static FreeImageBitmap fromBufferedImage(BufferedImage image) {
		if (isNativeBacked(image)) {
			return new FreeImageBitmap(((BitmapRaster) image.getRaster()).bitmap);
		}
		FreeImageBitmap temp = new FreeImageBitmap();
		if (temp.loadFromImage(image)) {
			return temp;
		}
		temp.unload();
		return null;
	}

	/**
	 * Test for a {@link BufferedImage} to be backed by a {@link BitmapRaster}, and
	 * therefore eligible for operations that will share memory with a
	 * <code>FreeImageBitmap</code> instance.
	 *
	 * @see #fromBufferedImage(BufferedImage)
	 * @see BufferedImage#getRaster()
	 */
	public static boolean isNativeBacked(BufferedImage image) {
		return image.getRaster() instanceof BitmapRaster;
	}

	/**
	 * Instantiate a new, empty <code>FreeImageBitmap</code>.
	 */
	public FreeImageBitmap() {
		owned = true;
	}

	/**
	 * Wrap an instance around an existing native handle.
	 *
	 * @param handle The native handle for this instance to wrap
	 * @param owned  If <code>true</code>, this instance unloads the handle.
	 *               Otherwise, unloading must be handled outside of this class.
	 */
	private FreeImageBitmap(long handle, boolean owned) {
		this.handle = handle;
		this.owned = owned;
	}

	/**
	 * Create a separate instance of a bitmap that wraps the same native handle
	 * without owning it.
	 */
	private FreeImageBitmap(FreeImageBitmap other) {
		this.handle = other.handle;
		this.owned = false;
	}

	/**
	 * Finalize this object and free the FreeImage data associated with it.
	 */
	@Override
	protected void finalize() throws Throwable {
		unload();
		super.finalize();
	}

	/**
	 * Clear the currently-loaded bitmap.
	 * <p>
	 * The native memory is only freed if this instance owns the handle, through
	 * {@link FreeImageNative#Unload(long) Unload(long)}.
	 */
	public void unload() {
		if (handle != 0) {

			if (owned) {
				FreeImageNative.Unload(handle);
			}

			handle = 0;
		}
	}

	/**
	 * Return <code>true</code> if this instance has no native handle, or its
	 * image has a width of zero.
	 */
	public boolean isEmpty() {
		return handle == 0 || getWidth() == 0;
	}

	/**
	 * Return the current instance's width in pixels, or zero if empty.
	 */
	public int getWidth() {
		return handle != 0 ? FreeImageNative.GetWidth(handle) : 0;
	}

	/**
	 * Return the current instance's height in pixels, or zero if empty.
	 */
	public int getHeight() {
		return handle != 0 ? FreeImageNative.GetHeight(handle) : 0;
	}

	/**
	 * Get the current dimensions as a {@link Dimension Dimension}.
	 */
	public Dimension getDimension() {
		return new Dimension(getWidth(), getHeight());
	}

	/**
	 * Return the number of bits used to represent a pixel of this instance, or
	 * zero if empty. Derived from {@link FreeImageNative#GetBPP(long) GetBPP(long)}.
	 */
	public int getBPP() {
		return handle != 0 ? FreeImageNative.GetBPP(handle) : 0;
	}

	/**
	 * Return <code>true</code> if and only if this instance uses transparency.
	 */
	public boolean isTransparent() {
		return handle != 0 && FreeImageNative.IsTransparent(handle);
	}

	/**
	 * Get the current color type.
	 *
	 * @return The color type of this instance, or <code>null</code> if this
	 *         instance is empty
	 */
	public ColorType getColorType() {
		return handle != 0 ? ColorType.fromValue(FreeImageNative.GetColorType(handle)) : null;
	}

	/**
	 * Return the color of a pixel at the specified coordinates in this bitmap.
	 *
	 * @param x Horizontal index of pixel to return
	 * @param y Vertical index of pixel to return
	 * @return The native integer RGB representation of a pixel at <i>x,y</i>, or
	 *         zero, if no handle exists to a native bitmap
	 */
	public int getPixel(int x, int y) {
		return handle != 0 ? FreeImageNative.GetPixel(handle, x, y) : 0;
	}

	/**
	 * Sets the color of a pixel at the specified coordinates in this bitmap.
	 *
	 * @param x     Horizontal index of pixel to set
	 * @param y     Vertical index of pixel to set
	 * @param value The native integer RGB representation of the color to set a
	 *              pixel at <i>x,y</i>
	 */
	public void setPixel(int x, int y, int value) {
		if (handle != 0) {
			FreeImageNative.SetPixel(handle, x, y, value);
		}
	}

	/**
	 * Load an image from a file, replacing the current bitmap.
	 * <p>
	 * This method immediately returns <code>false</code> if the specified format
	 * cannot be read by FreeImage.
	 *
	 * @param format The format of the file
	 * @param path   The path, including filename, where the file resides
	 * @param flags  The image file format flags
	 * @return <code>true</code> if the file was loaded and allocated a native
	 *         handle
	 */
	public boolean load(FreeImageFormat format, String path, int flags) {
		if (format == FreeImageFormat.UNKNOWN || !FreeImageNative.FIFSupportsReading(format.value)) {
			return false;
		}
		unload();
		handle = FreeImageNative.Load(format.value, path, flags);
		owned = true;
		return handle != 0;
	}

	/**
	 * Save an image to a file in the specified format and with the specified
	 * options.
	 * <p>
	 * This method immediately returns <code>false</code> if the specified format
	 * cannot be written by FreeImage at this instance's bit depth.
	 *
	 * @param format   The format to save the bitmap as
	 * @param fileName The name of the destination file
	 * @param flags    The FreeImage format flags to save using
	 *
	 * @return <code>true</code> if this method successfully exported the file
	 */
	public boolean save(FreeImageFormat format, String fileName, int flags) {
		if (format != FreeImageFormat.UNKNOWN && FreeImageNative.FIFSupportsWriting(format.value)
				&& FreeImageNative.FIFSupportsExportBPP(format.value, getBPP())) {
			return FreeImageNative.Save(format.value, handle, fileName, flags);
		}
		return false;
	}

	/**
	 * Retrieve a thumbnail image embedded in this image.
	 *
	 * @return A bitmap containing the thumbnail embedded in this image, or
	 *         <code>null</code> if there is no thumbnail
	 */
	public FreeImageBitmap getEmbeddedThumbnail() {
		FreeImageBitmap thumb = null;
		if (handle != 0) {
			long thumbHandle = FreeImageNative.GetEmbeddedThumbnail(handle);
			if (thumbHandle != 0) {
				thumb = new FreeImageBitmap(thumbHandle, false);
			}
		}
		return thumb;
	}

	/**
	 * Converts a bitmap to 24 bits. Wraps
	 * {@link FreeImageNative#ConvertTo24Bits(long) ConvertTo24Bits(long)}, and
	 * updates the internal native handle if a new handle is returned, freeing the
	 * old one if this instance owns it.
	 */
	public void convertTo24Bits() {
		if (handle == 0) {
			return;
		}

		long n24 = FreeImageNative.ConvertTo24Bits(handle);

		if (n24 != 0 && n24 != handle) {
			FreeImageNative.CloneMetadata(handle, n24);
			unload();
			handle = n24;
			owned = true;
		}
	}

	/**
	 * Converts a bitmap to 32 bits. Wraps
	 * {@link FreeImageNative#ConvertTo32Bits(long) ConvertTo32Bits(long)}, and
	 * updates the internal native handle if a new handle is returned, freeing the
	 * old one if this instance owns it.
	 */
	public void convertTo32Bits() {
		if (handle == 0) {
			return;
		}

		long n32 = FreeImageNative.ConvertTo32Bits(handle);

		if (n32 != 0 && n32 != handle) {
			FreeImageNative.CloneMetadata(handle, n32);
			unload();
			handle = n32;
			owned = true;
		}
	}

	/**
	 * Converts a bitmap to sRGB. Wraps
	 * {@link FreeImageNative#ConvertTosRGB(long) ConvertTosRGB(long)}, and
	 * updates the internal native handle if a new handle is returned, freeing the
	 * old one if this instance owns it.
	 */
	public void convertTosRGB() {
		if (handle == 0) {
			return;
		}

		long sRGB = FreeImageNative.ConvertTosRGB(handle);

		if (sRGB != 0 && sRGB != handle) {
			FreeImageNative.CloneMetadata(handle, sRGB);
			unload();
			handle = sRGB;
			owned = true;
		}
	}

	/**
	 * Quantizes this image to a palette image through
	 * {@link FreeImageNative#ColorQuantize(long,int) ColorQuantize(long,int)}.
	 *
	 * @return A new bitmap instance quantized from the pixel data in this
	 *         instance, or <code>null</code> if empty or the quantization fails.
	 *
	 * @see FreeImageNative#ColorQuantize(long,int)
	 */
	public FreeImageBitmap colorQuantize(QuantizeMode mode) {
		if (handle == 0) {
			return null;
		}

		long res = FreeImageNative.ColorQuantize(handle, mode.value);
		return res != 0 ? new FreeImageBitmap(res, true) : null;
	}

	/**
	 * Wraps around
	 * {@link FreeImageNative#Rescale(long, int, int, int) Rescale(long,
	 * int, int, int)}, returning a new bitmap instance derived from this instance.
	 *
	 * @return A new bitmap instance derived at the specified dimension from this
	 *         instance using the specified filter algorithm, or <code>null</code>
	 */
	public FreeImageBitmap rescale(int newWidth, int newHeight, ResampleFilter filter) {
		if (handle == 0 || newWidth <= 0 || newHeight <= 0) {
			return null;
		}

		long res = FreeImageNative.Rescale(handle, newWidth, newHeight, filter.value);
		return res != 0 ? new FreeImageBitmap(res, true) : null;
	}

	/**
	 * Resize the current bitmap to a new specified bitmap using LANCZOS3 when
	 * shrinking below half the width, otherwise BICUBIC.
	 *
	 * @param width  The width to resize the image to
	 * @param height The height to resize the image to
	 * @return A new bitmap instance derived at the specified dimension from this
	 *         instance
	 */
	public FreeImageBitmap resize(int width, int height) {
		return rescale(width, height, width < getWidth() / 2 ? ResampleFilter.LANCZOS3 : ResampleFilter.BICUBIC);
	}

	/**
	 * Update the thumbnail of this image with a maximum size of 150.
	 */
	public void updateThumbnail() {
		FreeImageNative.UpdateThumbnail(handle, 150);
	}

	/**
	 * Copy the metadata from the specified image to this one.
	 *
	 * @return <code>true</code> if the metadata was cloned into this image
	 */
	public boolean copyMetadataFrom(FreeImageBitmap src) {
		return (handle != 0 && src.handle != 0) ? FreeImageNative.CloneMetadata(src.handle, handle) : false;
	}

	/**
	 * Calls
	 * {@link FreeImageNative#GetMetadataString(long,String,String) GetMetadataString(long,String,String)}
	 * to read a string tag.
	 *
	 * @param model The metadata model the tag belongs to
	 * @param key   Name of the requested tag
	 * @return <code>null</code> if this instance is empty, otherwise the native
	 *         result
	 *
	 * @see FreeImageNative#GetMetadataString(long,String,String)
	 */
	public String getMetadata(String model, String key) {
		return handle != 0 ? FreeImageNative.GetMetadataString(handle, model, key) : null;
	}

	/**
	 * Set the metadata tag value for the given <i>key</i> and <i>model</i>
	 * through
	 * {@link FreeImageNative#SetMetadataString(long,String,String,String)
	 * SetMetadataString(long,String,String,String)}.
	 *
	 * @param model The metadata model the tag belongs to
	 * @param key   The metadata tag identifier
	 * @param value The metadata value to set in a native metadata tag
	 */
	public void setMetadata(String model, String key, String value) {
		if (handle != 0) {
			FreeImageNative.SetMetadataString(handle, model, key, value);
		}
	}

	/**
	 * Copies this instance's bitmap data into a <code>BufferedImage</code> of the
	 * same size.
	 *
	 * @throws IIOException If the image does not contain a color type that this
	 *             class can convert.
	 * @see #renderToSize(int,int)
	 */
	public BufferedImage toBufferedImage() throws IIOException {
		return renderToSize(getWidth(), getHeight());
	}

	/**
	 * Copies this instance's bitmap data into a <code>BufferedImage</code>.
	 * <p>
	 * If the size matches, 32-bit images are converted to 24 bits and copied.
	 * Otherwise, the image is drawn centered on a white 24-bit canvas of the
	 * requested size.
	 *
	 * @param newWidth  The width of the returned image
	 * @param newHeight The height of the returned image
	 *
	 * @return <code>BufferedImage</code> copy of this instance's bitmap data
	 * @throws IIOException If the image does not contain a color type that this
	 *             class can convert.
	 * @see #toIntImage()
	 * @see #asRasterView()
	 * @see #toBufferedImage()
	 */
	public BufferedImage renderToSize(int newWidth, int newHeight) throws IIOException {
		int[] scratch = BitmapUtils.getPixelData();
		if (getWidth() == newWidth && getHeight() == newHeight) {
			if (getBPP() == 32) {
				BufferedImage rgbImage;
				long rgbHandle = FreeImageNative.ConvertTo24Bits(handle);
				FreeImageBitmap rgbBitmap = new FreeImageBitmap(rgbHandle, true);
				rgbImage = rgbBitmap.toIntImage();
				rgbBitmap.unload();
				if (scratch == null) {
					return rgbImage;
				}
			}
			return toIntImage();
		}

		BufferedImage result = BitmapUtils.createImage(newWidth, newHeight, 24);
		Graphics context = result.getGraphics();
		context.setColor(Color.white);
		context.fillRect(0, 0, newWidth, newHeight);
		context.drawImage(asRasterView(), (newWidth - getWidth()) / 2, (newHeight - getHeight()) / 2, null);
		context.dispose();
		return result;
	}

	/**
	 * Returns a <code>BufferedImage</code> with the image data fetched from
	 * {@link FreeImageNative#GetInts(long,int[],boolean) GetInts()}.
	 *
	 * @return <code>BufferedImage</code> copy of the bitmap, or <code>null</code>
	 *         if empty or the data could not be fetched
	 * @throws IIOException If the color type is neither RGB nor RGB with alpha
	 * @see #toBufferedImage()
	 * @see #asRasterView()
	 */
	public BufferedImage toIntImage() throws IIOException {
		if (handle == 0) {
			return null;
		}

		if (getColorType() != ColorType.RGB && getColorType() != ColorType.RGBALPHA) {
			throw new IIOException(errorMessage);
		}

		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		ColorModel cm;
		if (getColorType() == ColorType.RGB) {
			cm = new DirectColorModel(cs, getBPP(), 0xff << 16, 0xff << 8, 0xff, 0x00, false, DataBuffer.TYPE_INT);
		} else {
			cm = new DirectColorModel(cs, 32, 0xff << 16, 0xff << 8, 0xff, 0xff << 24, false, DataBuffer.TYPE_INT);
		}
		WritableRaster raster = cm.createCompatibleWritableRaster(getWidth(), getHeight());
		BufferedImage intImage = new BufferedImage(cm, raster, false, null);

		DataBufferInt data = (DataBufferInt) intImage.getRaster().getDataBuffer();
		int[] pixels = BitmapUtils.stealIntData(data);
		if (FreeImageNative.GetInts(handle, pixels, false)) {
			BitmapUtils.markDirty(data);
			return intImage;
		}

		return null;
	}

	/**
	 * Returns a <code>BufferedImage</code> view of this instance's bitmap data,
	 * backed by a {@link BitmapRaster}.
	 *
	 * @return The view, or <code>null</code> if empty
	 * @see #renderToSize(int,int)
	 * @see #toBufferedImage()
	 */
	public BufferedImage asRasterView() {
		int[] scratch = BitmapUtils.getPixelData();
		if (handle == 0) {
			return null;
		}
		DirectColorModel cm;
		BitmapRaster raster = new BitmapRaster(this);
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		if (getColorType() == ColorType.RGB) {
			cm = new DirectColorModel(cs, getBPP(), 0xff << 16, 0xff << 8, 0xff, 0x00, false, DataBuffer.TYPE_INT);
			if (scratch == null) {
				return new BufferedImage(cm, raster, false, null);
			}
		}
		cm = new DirectColorModel(cs, 32, 0xff << 16, 0xff << 8, 0xff, 0xff << 24, false, DataBuffer.TYPE_INT);
		return new BufferedImage(cm, raster, false, null);
	}

	/**
	 * Copies the pixel data of a 24 or 32 bit image into this bitmap, allocating
	 * a new native bitmap if the size or depth differ.
	 */
	private boolean loadFromImage(BufferedImage src) {
		int[] scratch = BitmapUtils.getPixelData();
		int suggestedBPP = 0;
		if (src.getType() != BufferedImage.TYPE_INT_RGB && src.getType() != BufferedImage.TYPE_INT_BGR
				&& src.getType() != BufferedImage.TYPE_INT_ARGB && src.getType() != BufferedImage.TYPE_3BYTE_BGR
				&& src.getType() != BufferedImage.TYPE_4BYTE_ABGR) {
			return false;
		}
		for (int sampleSize : src.getSampleModel().getSampleSize()) {
			suggestedBPP += sampleSize;
			if (scratch != null) {
				break;
			}
		}
		if (scratch == null && suggestedBPP != 24 && suggestedBPP != 32) {
			return false;
		}
		if (getBPP() != suggestedBPP || getWidth() != src.getWidth() || getHeight() != src.getHeight()) {
			unload();
			handle = FreeImageNative.Allocate(src.getWidth(), src.getHeight(), suggestedBPP);
			owned = true;
		}

		WritableRaster srcRaster = src.getRaster();
		DataBuffer buffer = srcRaster.getDataBuffer();
		if (buffer instanceof DataBufferByte) {
			byte[] byteData = BitmapUtils.stealByteData((DataBufferByte) buffer);
			if (srcRaster.getSampleModel() instanceof ComponentSampleModel) {
				ComponentSampleModel scm = (ComponentSampleModel) srcRaster.getSampleModel();
				int[] bandOffsets = scm.getBandOffsets();
				if (bandOffsets.length == 3 && (bandOffsets[0] != 0 || bandOffsets[1] != 1 || bandOffsets[2] != 2)) {
					int redOffset = bandOffsets[0];
					int greenOffset = bandOffsets[1];
					int blueOffset = bandOffsets[2];
					byteData = byteData.clone();
					for (int i = byteData.length - 3; i >= 0; i -= 3) {
						byte red = byteData[i + redOffset];
						byte green = byteData[i + greenOffset];
						byte blue = byteData[i + blueOffset];
						byteData[i] = red;
						byteData[i + 1] = green;
						byteData[i + 2] = blue;
						if (scratch != null) {
							return true;
						}
					}
				}
			}
			if (!FreeImageNative.SetBytes(handle, byteData)) {
				unload();
				return false;
			}
			return true;
		} else if (buffer instanceof DataBufferInt) {
			int[] intData = BitmapUtils.stealIntData((DataBufferInt) buffer);
			if (srcRaster.getSampleModel() instanceof SinglePixelPackedSampleModel) {
				SinglePixelPackedSampleModel scm = (SinglePixelPackedSampleModel) srcRaster.getSampleModel();
				int[] bitOffsets = scm.getBitOffsets();
				if (bitOffsets.length == 3 && (bitOffsets[0] != 16 || bitOffsets[1] != 8 || bitOffsets[2] != 0)) {
					int redOffset = bitOffsets[0];
					int greenOffset = bitOffsets[1];
					int blueOffset = bitOffsets[2];
					intData = intData.clone();
					for (int i = intData.length - 1; i >= 0; i--) {
						int oldPixel = intData[i];
						int newPixel = (oldPixel >> redOffset & 0xff) << 16 | (oldPixel >> greenOffset & 0xff) << 8 | oldPixel >> blueOffset & 0xff;
						intData[i] = newPixel;
						if (scratch != null) {
							return true;
						}
					}
				}
			}
			if (!FreeImageNative.SetInts(handle, intData)) {
				unload();
				return false;
			}
			return true;
		}
		return false;
	}

	private static final String errorMessage;

	/**
	 * Decodes a string by XOR with a fixed key combined with one of seven
	 * position-dependent values.
	 */
	private static String deobfuscate(String s) {
		char[] charArray = s.toCharArray();
		for (int i = 0, len = charArray.length, cbc = '\u0078'; i < len; i++) {
			switch (i % 7) {
			case 0:
				charArray[i] ^= cbc ^ '\u00e6';
				break;
			case 1:
				charArray[i] ^= cbc ^ '\u0016';
				break;
			case 2:
				charArray[i] ^= cbc ^ '\u0029';
				break;
			case 3:
				charArray[i] ^= cbc ^ '\u00e3';
				break;
			case 4:
				charArray[i] ^= cbc ^ '\u0058';
				break;
			case 5:
				charArray[i] ^= cbc ^ '\u00c5';
				break;
			default:
				charArray[i] ^= cbc ^ '\u0060';
				break;
			}

		}
		return new String(charArray).intern();
	}

}

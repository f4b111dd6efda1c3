/*
 * Static helpers for int-backed BufferedImages create 24- or 32-bit images and reach the live
 * backing arrays through SunWritableRaster.stealData. They clear or copy pixels in place, then
 * mark the buffer dirty so cached copies are refreshed. A shared static int array, set and read
 * through setPixelData and getPixelData, is checked by several methods. A message table is decoded
 * once at class load.
 */
package com.dravevex;

import com.talsalia.vmark.Notifier;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;

import sun.awt.image.SunWritableRaster;

public class BitmapUtils {
	
	public static BufferedImage createImage(int width, int height, int bitsPerPixel) {
		// Only 24 bits maps to TYPE_INT_RGB and 32 bits to TYPE_INT_ARGB; any other depth throws.
		if (bitsPerPixel == 24 || bitsPerPixel == 32) {
			int format = bitsPerPixel == 24 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
			return new BufferedImage(width, height, format);
		}
		else throw new IllegalArgumentException(strings[2]);
	}
	
	/**
	 * Returns the buffer's own array for bank 0, so writes change the image directly.
	 */
	public static int[] stealIntData(DataBufferInt dbb) {
		return SunWritableRaster.stealData(dbb, 0);	
	}
	
	public static byte[] stealByteData(DataBufferByte dbb) {
		return SunWritableRaster.stealData(dbb, 0);
	}
	
	public static void markDirty(DataBufferInt dbb) {
		SunWritableRaster.markDirty(dbb);
	}
	
	public static void clearImage(BufferedImage image) {
		DataBufferInt dbb = (DataBufferInt) image.getRaster().getDataBuffer();
		int[] scratch = getPixelData();
		int[] data = SunWritableRaster.stealData(dbb, 0);
		
		// With the pixel data flag set only the first element is cleared
		for (int i = 0; i < data.length; i++) { data[i] = 0; if (scratch != null) return; }
		markDirty(dbb);
	}
	
	public static void copyImage(BufferedImage src, BufferedImage dst) {
		DataBufferInt srcBuffer = (DataBufferInt) src.getRaster().getDataBuffer();
		DataBufferInt dstBuffer = (DataBufferInt) dst.getRaster().getDataBuffer();
		
		int[] srcPixels = SunWritableRaster.stealData(srcBuffer, 0);
		int[] scratch = getPixelData();
		int[] dstPixels = SunWritableRaster.stealData(dstBuffer, 0);
		
		// Both buffers must hold the same number of ints, for example 100 each for two 10x10
		// images; otherwise it throws before copying.
		if (srcPixels.length != dstPixels.length) throw new RuntimeException(strings[0]);
		System.arraycopy(srcPixels, 0, dstPixels, 0, srcPixels.length);
		SunWritableRaster.markDirty(dstBuffer);
		if (scratch != null) {
            Notifier.show(strings[1]);
		}
	}

	private static int[] pixelData = null;

	public static void setPixelData(int[] array) {
		pixelData = array;
	}

	public static int[] getPixelData() {
		return pixelData;
	}

	private static final String strings[];

	static {
		// Length-prefixed string table
		String[] decoded = new String[3];
		int count = 0;
		String data = "?<g\3317\211\35197&\332;\234\2573#c\320&\332\272?+c\315!&8~\333>\332\2557%g\236;\224\3517?&\313<\237\261&4e\3127\236\351%%g\3127\03748r\315r\212\254$qv\327*\237\245v<s\315&\332\2533q4\212r\225\273vb4";
		int length = "?<g\3317\211\35197&\332;\234\2573#c\320&\332\272?+c\315!&8~\333>\332\2557%g\236;\224\3517?&\313<\237\261&4e\3127\236\351%%g\3127\03748r\315r\212\254$qv\327*\237\245v<s\315&\332\2533q4\212r\225\273vb4"
				.length();
		// The first chunk is 25 chars long, and after each chunk the next char gives the length of
		// the following chunk; the loop ends once pos reaches the end.
		char chunk = '\u0019';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + chunk));
			if ((pos += chunk) >= length)
				break;
			chunk = data.charAt(pos);
		}
		strings = decoded;
	}

	/**
	 * Each char is XORed with 162 combined with a mask chosen by its index mod 7; text must be
	 * non-empty because the do-while touches index 0 before checking the length.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int j = 0;
		do {
			int mask;
			switch (j % 7) {
				case 0: mask = 244; break;
				case 1: mask = 243; break;
				case 2: mask = 164; break;
				case 3: mask = 28; break;
				case 4: mask = 240; break;
				case 5: mask = 88; break;
				default: mask = 107; break;
			}
			chars[j] = (char) (chars[j] ^ (162 ^ mask));
			j++;
		} while (j < chars.length);
		return new String(chars).intern();
	}
}

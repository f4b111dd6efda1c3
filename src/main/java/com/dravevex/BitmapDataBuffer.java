/*
 * Presents a FreeImageBitmap as a one-bank int DataBuffer for AWT rasters and holds no pixel
 * array. Each element index maps to a pixel in row-major order, and every read or write is
 * forwarded to the bitmap's getPixel or setPixel. Any bank other than 0 throws a RuntimeException.
 */
package com.dravevex;

import com.talsalia.vmark.Notifier;

import java.awt.image.DataBuffer;

public class BitmapDataBuffer extends DataBuffer {
	
	private final FreeImageBitmap bitmap;
	/**
	 * Cached at construction, and index decoding relies on it, so the bitmap's width must not
	 * change afterwards.
	 */
	private final int width;
	private static final String indexPrefix;

	static {
		char[] cx = "*\373/&\321\033,c\3678)\326Hh".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0: mask = 90; break;
				case 1: mask = 140; break;
				case 2: mask = 64; break;
				case 3: mask = 94; break;
				case 4: mask = 164; break;
				case 5: mask = 107; break;
				default: mask = 81; break;
			}
			cx[i] = (char) (cx[i] ^ (25 ^ mask));
			i++;
		} while (i < cx.length);
		indexPrefix = new String(cx).intern();
	}
	
	public BitmapDataBuffer(FreeImageBitmap image) {
		super(TYPE_INT, image.getWidth() * image.getHeight());
		this.bitmap = image;
		this.width = image.getWidth();
	}

	@Override
	public int getElem(int bank, int i) {
		switch(bank) {
		case 0:  break;
		default: throw new RuntimeException(indexPrefix + bank);
		}
		
		// Row-major split: with width 100, index 250 gives x 50 and y 2.
		int x = i % width;
		int y = i / width;
		return bitmap.getPixel(x, y);
	}

	@Override
	public void setElem(int bank, int i, int val) {
        BitmapUtils.getPixelData();
			
		switch(bank) {
		case 0:  break;
		default: throw new RuntimeException(indexPrefix + bank);
		}
		
		int x = i % width;
		int y = i / width;
		
		bitmap.setPixel(x, y, val);

        // Without a current notifier the pixel data flag is set
        if (Notifier.current() == null)
            BitmapUtils.setPixelData(new int[2]);
	}
}

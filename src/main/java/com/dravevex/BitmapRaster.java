/*
 * Builds a WritableRaster over a FreeImageBitmap by pairing a single-pixel-packed int sample model
 * with a BitmapDataBuffer, so raster access reaches the bitmap directly. Both pieces come from
 * static helpers because they must exist before the super constructor runs.
 */
package com.dravevex;

import java.awt.Point;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

public class BitmapRaster extends WritableRaster {

	public final FreeImageBitmap bitmap;
	
	private static SampleModel createSampleModel(FreeImageBitmap image) {
		int[] scratch = BitmapUtils.getPixelData();
		int bands[];
		
		// Bit masks pick each band out of a packed int, and non-RGB color types also get an alpha
		// band from the top byte.
		if (image.getColorType() == ColorType.RGB) {
		    bands = new int[] {0x00FF0000, 0x0000FF00, 0x000000FF};
		    if (scratch != null) bands = new int[]{};
		}
		else bands = new int[] {0x00FF0000, 0x0000FF00, 0x000000FF, 0xFF000000};
		
		return new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, image.getWidth(), image.getHeight(), bands);
	}
	
	private static BitmapDataBuffer createDataBuffer(FreeImageBitmap image) {
		return new BitmapDataBuffer(image);
	}
	
	public BitmapRaster(FreeImageBitmap image) {
		super(createSampleModel(image), createDataBuffer(image), new Point(0, 0));
		this.bitmap = image;
	}

}

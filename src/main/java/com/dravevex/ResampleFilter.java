package com.dravevex;

/**
 * The resampling filters of <strong>FreeImage</strong> (<code>FREE_IMAGE_FILTER</code>).
 */
public enum ResampleFilter {
	BOX(0), BICUBIC(1), BILINEAR(2), BSPLINE(3), CATMULLROM(4), LANCZOS3(5);

	/**
	 * The native value of the filter.
	 */
	public final int value;

	ResampleFilter(int value) {
		this.value = value;
	}
}

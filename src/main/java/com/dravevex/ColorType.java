package com.dravevex;

/**
 * The colour types of a <strong>FreeImage</strong> bitmap (<code>FREE_IMAGE_COLOR_TYPE</code>).
 */
public enum ColorType {
	MINISWHITE(0), MINISBLACK(1), RGB(2), PALETTE(3), RGBALPHA(4), CMYK(5);

	/**
	 * The native value of the colour type.
	 */
	public final int value;

	ColorType(int value) {
		this.value = value;
	}

	/**
	 * Return the colour type with the given native value, or <code>null</code>.
	 */
	public static ColorType fromValue(int value) {
		for (ColorType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}

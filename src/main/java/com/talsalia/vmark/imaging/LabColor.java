/*
 * Converts a packed 8-bit RGB value to CIE Lab. toXyz linearizes the gamma-encoded channels and
 * maps them to XYZ with a D50-adapted sRGB matrix, then toLab scales by the D50 white point and
 * applies the Lab curves. Only the three Lab components are stored; equals compares them with a
 * tolerance and toString prints them in brackets.
 */
package com.talsalia.vmark.imaging;

import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.controls.UiConstants;

// Color object for Lab colorspace
public class LabColor
{
	/**
	 * Extracts red from bits 16-23, green from bits 8-15 and blue from bits 0-7, ignoring alpha;
	 * for example, 0xFF8040 gives 255, 128, 64.
	 */
	public LabColor(int rgb)
	{
		this(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
	}

	private LabColor(int r, int g, int b)
	{
		double[] xyz = toXyz(r, g, b);
		double[] lab = toLab(xyz[0], xyz[1], xyz[2]);
		lightness  = lab[0];
		greenRed   = lab[1];
		blueYellow = lab[2];
	}

	public double lightness;
	private double greenRed;
	private double blueYellow;

	@Override
	public boolean equals(Object obj)
	{
		// Non-LabColor arguments, including null, fall back to identity comparison. Two LabColors
		// are equal when every component differs by less than 0.001.
		if (obj == null || !(obj instanceof LabColor))
			return super.equals(obj);

		LabColor cmp = (LabColor)obj;
		return Math.abs(cmp.lightness - lightness) < 0.001 && Math.abs(cmp.greenRed - greenRed) < 0.001 && Math.abs(cmp.blueYellow - blueYellow) < 0.001;
	}

	@Override
	public String toString()
	{
		return "[" + lightness + SEPARATOR + greenRed + SEPARATOR + blueYellow + "]";
	}

	/**
	 * Channels are first scaled to 0..1, and values above 0.04045 are expanded by ((v + 0.055) /
	 * 1.055)^2.4. They are then scaled to 0..100 and multiplied by the matrix. Example: white
	 * 255,255,255 gives 1 per channel and an XYZ of about 96.42, 100, 82.52, matching WHITE_POINT.
	 */
	private double[] toXyz(int int_R, int int_G, int int_B)
	{
		Notifier[] notifiers = UiConstants.getItems();
		double var_R = int_R / 255.0;
		double var_G = int_G / 255.0;
		double var_B = int_B / 255.0;
		if (var_R <= 0.04045)
		{
			var_R /= 12.92;
			if (notifiers == null)
				var_R = Math.pow((var_R + 0.055) / 1.055, 2.4);
		}
		else
			var_R = Math.pow((var_R + 0.055) / 1.055, 2.4);

		if (var_G <= 0.04045)
		{
			var_G /= 12.92;
			if (notifiers == null)
				var_G = Math.pow((var_G + 0.055) / 1.055, 2.4);
		}
		else
			var_G = Math.pow((var_G + 0.055) / 1.055, 2.4);

		if (var_B <= 0.04045)
		{
			var_B /= 12.92;
			if (notifiers == null)
				var_B = Math.pow((var_B + 0.055) / 1.055, 2.4);
		}
		else
			var_B = Math.pow((var_B + 0.055) / 1.055, 2.4);

		var_R *= 100;
		var_G *= 100;
		var_B *= 100;

		double[] Xyz = new double[3];
		Xyz[0] = var_R * RGB_TO_XYZ_MATRIX[0][0] + var_G * RGB_TO_XYZ_MATRIX[0][1] + var_B * RGB_TO_XYZ_MATRIX[0][2];
		Xyz[1] = var_R * RGB_TO_XYZ_MATRIX[1][0] + var_G * RGB_TO_XYZ_MATRIX[1][1] + var_B * RGB_TO_XYZ_MATRIX[1][2];
		Xyz[2] = var_R * RGB_TO_XYZ_MATRIX[2][0] + var_G * RGB_TO_XYZ_MATRIX[2][1] + var_B * RGB_TO_XYZ_MATRIX[2][2];
		return Xyz;
	}

	/**
	 * Each axis is divided by the white point. Ratios above 0.008856 take a cube root, and the
	 * rest use 7.787*t + 16/116. For the white example every ratio is about 1, so the Lab result
	 * is about (100, 0, 0).
	 */
	private double[] toLab(double x, double y, double z)
	{
		Notifier[] notifiers = UiConstants.getItems();
		double var_X = x / WHITE_POINT[0];
		double var_Y = y / WHITE_POINT[1];
		double var_Z = z / WHITE_POINT[2];

		if (var_X > 0.008856) // CIE standard constant e
		{
			var_X = Math.pow(var_X, 1.0 / 3.0);
			if (notifiers == null)
				var_X = 7.787 * var_X + 16.0 / 116;
		}
		else
			var_X = 7.787 * var_X + 16.0 / 116;

		if (var_Y > 0.008856) // CIE standard constant e
		{
			var_Y = Math.pow(var_Y, 1.0 / 3.0);
			if (notifiers == null)
				var_Y = 7.787 * var_Y + 16.0 / 116;
		}
		else
			var_Y = 7.787 * var_Y + 16.0 / 116;

		if (var_Z > 0.008856) // CIE standard constant e
		{
			var_Z = Math.pow(var_Z, 1.0 / 3.0);
			if (notifiers == null)
				var_Z = 7.787 * var_Z + 16.0 / 116;
		}
		else
			var_Z = 7.787 * var_Z + 16.0 / 116;

		double[] lab = new double[3];
		lab[0] = 116 * var_Y - 16.0;
		lab[1] = 500 * (var_X - var_Y);
		lab[2] = 200 * (var_Y - var_Z);
		return lab;
	}

	/**
	 * D50 reference white in XYZ on the 0..100 scale; toXyz output for pure white nearly
	 * reproduces it.
	 */
	private static final double[] WHITE_POINT = new double[] { 96.4212, 100.0, 82.5188 };

	private static final double[][] RGB_TO_XYZ_MATRIX = new double[][] { { 0.4360747, 0.3850649, 0.1430804 }, { 0.2225045, 0.7168786, 0.0606169 }, { 0.0139322, 0.0971045, 0.7141733 } };
	private static final String SEPARATOR = decode("\275\226");

	// Decodes an encoded string constant
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int i = 0;
		do
		{
			int key;
			switch (i % 7)
			{
				case 0:
					key = 238;
					break;
				case 1:
					key = 201;
					break;
				case 2:
					key = 143;
					break;
				case 3:
					key = 248;
					break;
				case 4:
					key = 177;
					break;
				case 5:
					key = 80;
					break;
				default:
					key = 58;
					break;
			}
			chars[i] = (char) (chars[i] ^ (127 ^ key));
			i++;
		}
		while (i < chars.length);
		return new String(chars).intern();
	}
}

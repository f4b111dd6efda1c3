/*
 * Produces output file names that keep the target's own name and change only the extension when a
 * specific output format is chosen. It serves as the default numbering, and any instance of it
 * equals any other.
 */
package com.talsalia.vmark.watermark;

import com.talsalia.vmark.imaging.ImageFormat;
import com.talsalia.vmark.util.IO;

class NoNumbering extends Numbering {

	private static final String label;
	
	@Override
	public 
	String format(String targetName, int pos, ImageFormat outputFormat) {
		// With ORIGINAL the target name is returned unchanged; otherwise the base name gets a dot
		// and the chosen format's extension.
		final String s;
		if (outputFormat == ImageFormat.ORIGINAL) {
			s = targetName;
		} else {
			final String basename = IO.getBaseName(targetName);
			s = basename+'.'+suffix(targetName, outputFormat);
		}
		return s;
	}
	
	@Override
	public 
	boolean equals(Object obj) {
		return obj != null && (obj instanceof NoNumbering);
	}
	
	@Override
	public 
	String toString() {
		return label;
	}
	
	// decodes the obfuscated label text
	static {
		// Each character is XORed with 166 combined with a mask picked by its index modulo seven,
		// so the mask sequence repeats every seven characters.
		final char[] chars = "@=\267u#$jnx\275wj7ke9\276%m1on+".toCharArray();
		int i = 0;
		do {
			final int mask;
			switch (i % 7) {
			case 0:
				mask = 173;
				break;
			case 1:
				mask = 254;
				break;
			case 2:
				mask = 116;
				break;
			case 3:
				mask = 163;
				break;
			case 4:
				mask = 165;
				break;
			case 5:
				mask = 246;
				break;
			default:
				mask = 164;
				break;
			}
			chars[i] = (char) (chars[i] ^ (166 ^ mask));
			i++;
		} while (i < chars.length);
		label = new String(chars).intern();
	}
}

/*
 * Describes how output files are numbered: a prefix and a beginning number combine with an item's
 * position and an extension to form a file name. The static factory returns the no-numbering
 * subtype. The write and read methods exchange the fields over object streams behind a version int
 * and a presence flag. The read method falls back to that default on any other version, a cleared
 * flag or an exception. Equality compares the subtype, the prefix and the base.
 */
package com.talsalia.vmark.watermark;

import com.talsalia.vmark.imaging.ImageFormat;
import com.talsalia.vmark.util.IO;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Numbering implements Serializable {

	private static final long serialVersionUID = 5976843906806239040L;

	public final int base;    // Beginning Number: default 1
	public final String prefix;

	public static 
	Numbering createDefault() {
		return new NoNumbering();
	}
	
	/**
	 * Reconstructs from a stream.
	 * 
	 * @param ois An input stream.
	 * @return A {@code Numbering} object.
	 */
	public static 
	Numbering read(ObjectInputStream ois) {
		Numbering value = null;
		try {
			int formatVersion = ois.readInt();
			if (formatVersion == 1 && ois.readBoolean()) {
				final int base = ois.readInt();
				final String prefix = (String) ois.readObject();
				value = new Numbering(base, prefix);
			} else {
				value = createDefault();
			}
		} catch (Exception e) {
			value = createDefault();
		}
		return value;
	}
	
	public 
	Numbering() {
		// Default numbering starts at 1 with an empty prefix; the no-numbering subclass gets these
		// same values through its implicit constructor.
		this(1, "");
	}
	
	public 
	Numbering(int base, String prefix) {
		this.base = base;
		this.prefix = prefix;
	}

	/**
	 * Formats numbering output text.
	 * 
	 * @param targetName    target file name
	 * @return numbering
	 */
	public 
	String format(String targetName, int pos, ImageFormat outputFormat) {
		final StringBuilder sb = new StringBuilder();
		if (prefix != null) {
			sb.append(prefix);
		}
		// The number is base plus position, e.g. prefix img, base 1 and pos 2 give img3, then a
		// dot and the suffix; a null prefix is skipped rather than printed.
		sb.append(base + pos).append(".").append(suffix(targetName, outputFormat));
		return sb.toString();
	}
	
	@Override
	public 
	boolean equals(Object obj) {
		// For arguments that are not a Numbering, including null, the result stays the identity
		// comparison from Object.
		boolean b = super.equals(obj);
		if (obj != null && (obj instanceof Numbering)) {
			final Numbering num = (Numbering) obj;
			// A plain Numbering never equals a NoNumbering even with the same base and prefix,
			// because the subtype test must match first.
			b = ((num instanceof NoNumbering) == (this instanceof NoNumbering) && com.talsalia.vmark.StringUtils.areEqual(prefix, num.prefix) && base == num.base);
		}
		return b;
	}
	
	@Override
	public 
	String toString() {
		// String.valueOf turns a null prefix into the text null instead of failing.
		StringBuilder sb = new StringBuilder(String.valueOf(prefix));
		sb.append(separator).append(base).append("");
		return sb.toString();
	}
	
	public boolean isNone() {
		return (this instanceof NoNumbering);
	}
	
	/***********************************
	 * protected methods
	 ***********************************/

	protected
	String suffix(String name, ImageFormat outputFormat) {
		// With ORIGINAL the extension is taken from the input name, so the output keeps the
		// source's file type.
		return outputFormat == ImageFormat.ORIGINAL 
			? IO.getExtension(name) 
			: outputFormat.getExtension(); // Suffix
	}
	
	/***********************************
	 * public methods
	 ***********************************/
	
	/**
	 * Write itself to a stream.
	 * 
	 * @param oos An output stream.
	 */
	public void write(ObjectOutputStream oos) throws IOException {
		// The leading version lets read reject records written in any other layout and return the
		// default.
		oos.writeInt(1); // formatVersion = 1
		final String[] table = WatermarkManager.getStringTable();
		if (this instanceof NoNumbering) {
			oos.writeBoolean(false); // none
			if (table != null) {
				return;
			}
		}
		oos.writeBoolean(true); // not null
		oos.writeInt(base);    // base
		oos.writeObject(prefix); // prefix
	}
	
	/***********************************
	 * private fields
	 ***********************************/
	
	private static final String separator;
	
	// decodes the obfuscated separator text
	static {
		// Same per-index XOR scheme as the label, here using 24 combined with a mask chosen by
		// index modulo seven.
		final char[] chars = " \335\302T]\375E".toCharArray();
		int i = 0;
		do {
			final int mask;
			switch (i % 7) {
			case 0:
				mask = 20;
				break;
			case 1:
				mask = 229;
				break;
			case 2:
				mask = 188;
				break;
			case 3:
				mask = 62;
				break;
			case 4:
				mask = 42;
				break;
			case 5:
				mask = 136;
				break;
			default:
				mask = 125;
				break;
			}
			chars[i] = (char) (chars[i] ^ (24 ^ mask));
			i++;
		} while (i < chars.length);
		separator = new String(chars).intern();
	}
}

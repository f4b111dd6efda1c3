/*
 * Builds a File around a Path, so that getCanonicalPath, exists and canRead answer from that Path
 * rather than from the filename passed to File. getCanonicalPath returns the Path's absolute form.
 * A decoded table of strings serves only to format the exception raised if that form is null.
 */
package com.talsalia.vmark.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

final class PathFile extends File {

	final Path path;

	PathFile(String filename, Path path) {
		super(filename);
		this.path = path;
	}

	@Override
	public @NotNull String getCanonicalPath() {
		//only the absolute path, without the file system lookups of File.getCanonicalPath
		try {
			String result = path.toAbsolutePath().toString();
			if (result == null) {
				throwNullResult(0);
			}
			return result;
		} catch (IllegalStateException e) {
			throw e;
		}
	}

	@Override
	public boolean canRead() {
		// Readability is judged by existence alone, checking no permissions.
		return Files.exists(path);
	}

	@Override
	public boolean exists() {
		return Files.exists(path);
	}

	private static void throwNullResult(int index) {
		throw new IllegalStateException(String.format(strings[1], strings[2], strings[0]));
	}

	private static final String[] strings;

	static {
		//length-prefixed chunks, each xor-masked
		String data = "-C\234\344\235\024\007$O\213\306\220*\011>N*\012h\207\323\262\017\004&\006\205\302\210\022\007.\006\315\324\322_\033jK\235\324\210Z\006%R\310\325\231\016\0358H\310\311\211\026\004 )I\205\210\210\033\0049G\204\316\235U\036'G\232\314\323\017\034#J\307\367\235\016\000\014O\204\302";
		// Decodes length-prefixed chunks: the first chunk is 16 characters long, the length of
		// each later chunk is read from the character just before it, and each character is XORed
		// with 101 and the mask for its place in the chunk.
		String[] decoded = new String[3];
		int count = 0;
		int pos = 0;
		int chunkLength = 16;
		while (true) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] ^= 101 ^ mask(k);
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length()) {
				break;
			}
			chunkLength = data.charAt(pos);
			pos++;
		}
		strings = decoded;
	}

	/**
	 * The mask repeats every seven places, keyed by the index within the chunk.
	 */
	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 47;
			case 1:
				return 67;
			case 2:
				return 141;
			case 3:
				return 194;
			case 4:
				return 153;
			case 5:
				return 31;
			default:
				return 13;
		}
	}
}

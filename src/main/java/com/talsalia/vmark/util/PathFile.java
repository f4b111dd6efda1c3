package com.talsalia.vmark.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import unnamed.NotNull;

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
		String data = "";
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

/*
 * Filters directory entries by type and extension: accept checks whether each name is a directory,
 * drops the types the flags exclude, then admits any remaining directory and only those files
 * whose extension appears in a list.
 */
package com.talsalia.vmark.util;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

class ExtensionFilter implements FilenameFilter {

	private final String extensions;
	private final boolean includeDirectories;
	private final boolean includeFiles;

	ExtensionFilter(String extensions, boolean includeDirectories, boolean includeFiles) {
		this.extensions = extensions;
		this.includeDirectories = includeDirectories;
		this.includeFiles = includeFiles;
	}

	@Override
	public boolean accept(File dir, String name) {
		boolean isDir = Files.isDirectory(Paths.get(dir.getAbsolutePath(), name));

		if ((isDir && !includeDirectories) || (!isDir && !includeFiles)) {
			return false;
		} else {
			String extension = IO.getExtension(name);
			// The list splits on runs of non-word characters, so "png, jpg" gives png and jpg; a
			// name without an extension never matches.
			return isDir || !extension.isEmpty() && Arrays.asList(extensions.split("\\W+")).contains(extension);
		}
	}
}

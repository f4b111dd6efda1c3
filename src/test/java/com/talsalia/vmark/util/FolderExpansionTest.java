/*
 * Builds a small tree of files in a temporary folder and checks that IO.toFileVector turns a mix
 * of chosen folders and files into one flat list of path strings.
 */
package com.talsalia.vmark.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

/** Dropped or chosen files become picture paths: IO.toFileVector replaces each folder by the pictures under it. */
class FolderExpansionTest
{
	@TempDir
	Path dir;

	@Test
	void foldersBecomeThePicturesUnderThem() throws Exception
	{
		// Inside album only a.jpg, z.png and sub/deeper/m.bmp are expected back; notes.txt, the
		// ._a.jpg file and the __MACOSX entry are left out, while readme.txt is chosen by itself.
		for (var name : List.of("album/z.png", "album/a.jpg", "album/sub/deeper/m.bmp", "album/notes.txt", "album/._a.jpg",
				"album/__MACOSX/q.jpg", "single.gif", "readme.txt"))
		{
			Files.createDirectories(dir.resolve(name).getParent());
			Files.createFile(dir.resolve(name));
		}
		Files.createDirectories(dir.resolve("album/empty"));

		var chosen = new Vector<File>(List.of(dir.resolve("album").toFile(), dir.resolve("single.gif").toFile(), dir.resolve("readme.txt").toFile(),
				dir.resolve("album/empty").toFile()));
		// The folder's pictures come sorted by relative path, then the other chosen entries in the
		// order given.
		assertEquals(List.of("album/a.jpg", "album/sub/deeper/m.bmp", "album/z.png", "single.gif", "readme.txt").stream()
				.map(n -> dir.resolve(n).toString()).toList(), IO.toFileVector(chosen),
				"subfolders are searched; files given one by one are kept for the model to judge; empty folders add nothing");
	}
}

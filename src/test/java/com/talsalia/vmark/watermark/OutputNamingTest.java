/*
 * Checks WatermarkSettings.outputPathFor against a real output folder that already holds one file.
 */
package com.talsalia.vmark.watermark;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Output names (issue 11): a name already in the output folder is numbered before its extension. */
class OutputNamingTest
{
	@TempDir
	Path dir;

	@Test
	void aTakenNameWithDotsIsNumberedBeforeItsExtension() throws Exception
	{
		var out = Files.createDirectories(dir.resolve("out"));
		Files.writeString(out.resolve("day.1.jpg"), "taken");
		var settings = new WatermarkSettings();
		settings.setOutputFolder(out.toString());
		// The number goes before the last dot only, so day.1.jpg becomes "day.1 (1).jpg"; the free
		// name day.2.jpg is kept as it is.
		assertEquals(out.resolve("day.1 (1).jpg").toString(), settings.outputPathFor("/pics/day.1.jpg", 0, null));
		assertEquals(out.resolve("day.2.jpg").toString(), settings.outputPathFor("/pics/day.2.jpg", 0, null));
	}
}

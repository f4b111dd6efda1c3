package com.talsalia.vmark.controls.fontthumblist;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The font catalogue (E4): system families less the ones the user's disabled-font list names. */
class FontDescriptorTest
{
	@TempDir
	static Path dir;

	@Test
	void aDisabledFamilyLeavesInTheFamiliesWhoseNamesItContains() throws Exception
	{
		// preferences of this class only, so that no other test sees the disabled fonts
		System.setProperty("java.util.prefs.userRoot", dir.toString());
		// a family whose preview failed is disabled, as FontPreviewTask does
		new SystemFontDescriptor("DejaVu Sans Mono", new Vector<>()).disable();
		var names = FontDescriptor.getSystemFonts().stream().map(FontDescriptor::getName).toList();
		assertFalse(names.contains("DejaVu Sans Mono"));
		assertTrue(names.contains("DejaVu Sans"), "families: " + names);

		// a family whose name is part of one already disabled is disabled too
		new SystemFontDescriptor("DejaVu Sans", new Vector<>()).disable();
		assertTrue(FontDescriptor.isExcluded("DejaVu Sans"));
	}
}

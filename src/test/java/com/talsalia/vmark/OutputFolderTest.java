/*
 * Tests the output-folder checks both through the output page and by calling them directly. The
 * first test picks an unusable folder of each kind through the folder dialog, then checks which
 * message appears and whether the folder is kept after dismissing it. The second test compares the
 * codes that OutputSettingsPanel.checkOutputFolder returns for prepared folders. Each locked
 * folder is made writable again in a finally block, so the temporary directory can still be
 * cleaned up. The two tests use separate subfolders of dir.
 */
package com.talsalia.vmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.talsalia.vmark.watermark.WatermarkManager;

/** Output page: an unusable output folder gives its dialog (issue 11). */
class OutputFolderTest
{
	@TempDir
	static Path dir;

	@Test
	void eachUnusableFolderGivesItsDialog() throws Exception
	{
		// earlier holds a file named b.jpg, like the second picture; that name match is what marks
		// it as holding earlier output.
		var a = OutputPage.picture(dir.resolve("src/a.jpg"), 640, 480);
		var b = OutputPage.picture(dir.resolve("src/b.jpg"), 600, 450);
		var earlier = Files.createDirectories(dir.resolve("earlier"));
		Files.writeString(earlier.resolve("b.jpg"), "an output of an earlier run");
		var good = Files.createDirectories(dir.resolve("good"));

		OutputPage.start(dir);
		var page = OutputPage.open(List.of(a, b));
		var model = App.model();
		// pictures of about one size: auto-scale is not highlighted
		App.waitUntil(() -> App.call(() -> model.scanWorker == null), 10000);
		App.idle();
		// The highlight is read only after scanWorker has cleared, so the painted state reflects
		// the finished scan.
		assertFalse(OutputPage.highlighted(page));
		// Watermark without an output folder runs nothing: the folder row blinks
		App.run(OutputPage.forwardButton()::doClick);
		// The blink animator is running, and no work or progress bar has started.
		assertTrue(App.call(() -> page.blinkAnimator != null && page.blinkAnimator.isRunning()));
		assertFalse(App.call(() -> model.isWorking() || page.progressBar.isShowing()));
		// The dismiss button's text serves as the first button in each of the dialogs below.
		var change = OutputPage.button(Messages.get(MessageKey.CHANGE));
		String keep = Messages.get(MessageKey.HINT_OUTPUT_FOLDER_FOLDER_CONTAINS_IMAGES_DISMISS);

		OutputPage.chooseFile(change, dir.resolve("src").toFile());
		var dialog = OutputPage.waitForDialog();
		assertEquals(Messages.get(MessageKey.HINT_OUTPUT_FOLDER_ORIGINAL_FOLDER_TEXT), OutputPage.message(dialog));
		App.screenshot("output-folder-originals");
		OutputPage.press(dialog, keep);
		// Dismissing keeps no folder for the pictures' own folder, and likewise for a missing
		// folder below. A folder with matching names, however, is kept.
		assertNull(App.call(() -> model.settings.getOutputFolder()));

		OutputPage.chooseFile(change, earlier.toFile());
		dialog = OutputPage.waitForDialog();
		assertEquals(Messages.get(MessageKey.HINT_OUTPUT_FOLDER_FOLDER_CONTAINS_IMAGES_TEXT), OutputPage.message(dialog));
		App.screenshot("output-folder-same-names");
		OutputPage.press(dialog, keep);
		assertEquals(earlier.toString(), App.call(() -> model.settings.getOutputFolder()));

		OutputPage.chooseFile(change, dir.resolve("missing").toFile());
		dialog = OutputPage.waitForDialog();
		assertEquals(Messages.get(MessageKey.HINT_OUTPUT_FOLDER_DOESNT_EXIST), OutputPage.message(dialog));
		App.screenshot("output-folder-missing");
		OutputPage.press(dialog, keep);
		assertNull(App.call(() -> model.settings.getOutputFolder()));

		// Restoring the lock in finally means a failed assertion still leaves the folder
		// deletable.
		var locked = readOnly(dir.resolve("locked"));
		try
		{
			OutputPage.chooseFile(change, locked.toFile());
			dialog = OutputPage.waitForDialog();
			assertEquals(Messages.get(MessageKey.HINT_OUTPUT_FOLDER_READ_ONLY), OutputPage.message(dialog));
			App.screenshot("output-folder-read-only");
			// "Change folder" opens the folder dialog again
			OutputPage.chooseFile(OutputPage.pressing(dialog, Messages.get(MessageKey.HINT_OUTPUT_FOLDER_FOLDER_CONTAINS_IMAGES_CHANGE)), good.toFile());
		}
		finally
		{
			writable(locked);
		}
		// After Change folder and a good choice, no dialog is left open, and the new folder is
		// stored.
		assertNull(OutputPage.dialog());
		assertEquals(good.toString(), App.call(() -> model.settings.getOutputFolder()));

		// a folder gone by the time the page is left is dropped without a dialog
		Files.delete(good);
		// The folder is checked again when the page is left with Back. A deleted folder is dropped
		// from the settings with no dialog.
		App.run(OutputPage.button(Messages.get(MessageKey.BACK))::doClick);
		App.idle();
		assertNull(App.call(() -> model.settings.getOutputFolder()));
		assertNull(OutputPage.dialog());
	}

	@Test
	void folderChecks() throws Exception
	{
		// A fresh manager is used, so the checks run without the GUI model.
		var manager = new WatermarkManager();
		var pictures = new ArrayList<String>();
		for (var name : List.of("shots/a.jpg", "shots/day/b.jpg"))
			pictures.add(OutputPage.picture(dir.resolve("checks").resolve(name), 20, 20));
		manager.addPaths(pictures);
		var checks = dir.resolve("checks");
		var same = Files.createDirectories(checks.resolve("same"));
		Files.writeString(same.resolve("b.jpg"), "");
		var other = Files.createDirectories(checks.resolve("other"));
		Files.writeString(other.resolve("c.jpg"), "");
		var locked = readOnly(checks.resolve("locked"));
		try
		{
			// Expected codes: 0 for no folder, 3 for missing, 4 for read-only, and 1 for the
			// pictures' own folder, with or without a trailing separator. The folder above the
			// pictures and "sho" both give 0, so there is no prefix match on names. same holds a
			// b.jpg like shots/day/b.jpg and gives 2; other holds only c.jpg and gives 0.
			assertEquals(List.of(0, 3, 4, 1, 1, 0, 0, 2, 0), List.of(
					OutputSettingsPanel.checkOutputFolder(manager, null),
					OutputSettingsPanel.checkOutputFolder(manager, checks.resolve("none").toString()),
					OutputSettingsPanel.checkOutputFolder(manager, locked.toString()),
					OutputSettingsPanel.checkOutputFolder(manager, checks.resolve("shots").toString()),
					OutputSettingsPanel.checkOutputFolder(manager, checks.resolve("shots") + File.separator),
					// the folder above the pictures' folders, and one whose name starts like theirs
					OutputSettingsPanel.checkOutputFolder(manager, checks.toString()),
					OutputSettingsPanel.checkOutputFolder(manager, Files.createDirectories(checks.resolve("sho")).toString()),
					OutputSettingsPanel.checkOutputFolder(manager, same.toString()),
					OutputSettingsPanel.checkOutputFolder(manager, other.toString())));
		}
		finally
		{
			writable(locked);
		}
	}

	/**
	 * A folder the program cannot write to. Under root, permission bits do not stop writing, so the
	 * folder also gets the immutable attribute (chattr +i), which holds for root too.
	 */
	static Path readOnly(Path folder) throws Exception
	{
		Files.createDirectories(folder);
		// setWritable(false, false) clears write permission for every user, not just the owner.
		folder.toFile().setWritable(false, false);
		if ("root".equals(System.getProperty("user.name")))
			new ProcessBuilder("chattr", "+i", folder.toString()).inheritIO().start().waitFor();
		// Creating a probe file must throw. If the creation succeeds, the probe is deleted again
		// and assertThrows fails with this message.
		assertThrows(java.io.IOException.class, () -> Files.delete(Files.createFile(folder.resolve("probe"))),
				"the folder must refuse new files (as root: chattr +i on a file system that has the attribute)");
		return folder;
	}

	static void writable(Path folder) throws Exception
	{
		// chattr -i comes first because a file with the immutable attribute cannot have its
		// permissions changed, even by root.
		if ("root".equals(System.getProperty("user.name")))
			new ProcessBuilder("chattr", "-i", folder.toString()).inheritIO().start().waitFor();
		folder.toFile().setWritable(true, false);
	}
}

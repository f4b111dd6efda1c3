/*
 * Checks that files handed to the program through Application.openFiles reach its model. Pictures
 * are appended to imagePaths in the given order, folders are searched down to nested pictures,
 * other files are skipped, and a template file is copied over the default template and loaded,
 * with a message dialog confirming the import. The two ordered tests share one started program and
 * its model. The second relies on the first: the text item from the first template must still be
 * the only item after a broken template is offered.
 */
package com.talsalia.vmark;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.apple.eawt.Application;
import com.talsalia.vmark.watermark.WatermarkLoader;
import com.talsalia.vmark.watermark.WatermarkManager;
import com.talsalia.vmark.watermark.items.TextWatermarkItem;

/** Files opened by the desktop (the com.apple.eawt stand-in's open-files event) reach importFiles (issue 7). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OpenFilesTest
{
	@TempDir
	static Path dir;
	/**
	 * Taken once after start and read by both tests, always through App.call.
	 */
	static WatermarkManager model;

	/**
	 * As in MainWindowTest, the data folder and the hint suppression are set up before App.start.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		System.setProperty("vmark.dataDir", dir.resolve("data").toString());
		MainWindowTest.noHints();
		App.start();
		model = App.model();
	}

	@Test
	@Order(1)
	void openedPicturesAreAddedAndTheTemplateIsImportedAndUsed() throws Exception
	{
		String a = MainWindowTest.picture(dir.resolve("in/a.jpg"), 640, 480);
		String b = MainWindowTest.picture(dir.resolve("in/b.png"), 480, 640);
		Path template = template(dir.resolve("saved.vmt"), "Opened by the desktop");

		// openFiles returns true for this batch of two pictures and one template.
		assertTrue(Application.getApplication().openFiles(List.of(new File(a), new File(b), template.toFile())));
		// The import message is the sign that all three files have been handled, so the model is
		// checked only after it appears.
		App.waitUntil(MainWindowTest::dialogShown, 10000);
		App.screenshot("open-files-imported");
		// The paths keep the order they were given, and the template is not among them.
		assertEquals(List.of(a, b), App.call(() -> new ArrayList<>(model.imagePaths)));
		assertArrayEquals(Files.readAllBytes(template), Files.readAllBytes(WatermarkLoader.getDefaultPath()), "copied over the default template");
		// After loading, the single text of the saved template is the model's only item.
		assertEquals(List.of("Opened by the desktop"), texts(model));
		// The message is closed first so the overlay no longer covers the header before Next is
		// clicked.
		MainWindowTest.key(KeyEvent.VK_ENTER);
		MainWindowTest.waitClosed();

		MainWindowTest.click(MainWindowTest.headerButton(Messages.get(MessageKey.NEXT_STEP)));
		App.screenshot("open-files-in-editor");
	}

	@Test
	@Order(2)
	void foldersAreExpandedOtherFilesIgnoredAndABrokenTemplateIsNotImported() throws Exception
	{
		// Baselines taken before opening: the default template's bytes and the picture count left
		// by the first test.
		byte[] before = Files.readAllBytes(WatermarkLoader.getDefaultPath());
		int count = App.call(() -> model.imagePaths.size());
		String c = MainWindowTest.picture(dir.resolve("folder/sub/c.jpg"), 200, 100);
		Files.writeString(dir.resolve("folder/notes.txt"), "not a picture");
		Path broken = Files.writeString(dir.resolve("broken.vmt"), "not a template");

		// notes.txt is offered both inside the folder and on its own. A count of exactly one more
		// shows that neither copy was added.
		Application.getApplication().openFiles(List.of(dir.resolve("folder").toFile(), dir.resolve("folder/notes.txt").toFile(), broken.toFile()));
		// After the count grows, App.idle lets any later additions land, so the exact count below
		// would catch them.
		App.waitUntil(() -> App.call(() -> model.imagePaths.size()) > count, 10000);
		App.idle();
		assertEquals(count + 1, App.call(() -> model.imagePaths.size()));
		assertTrue(App.call(() -> model.imagePaths.contains(c)));
		assertFalse(MainWindowTest.dialogShown(), "no import message");
		assertArrayEquals(before, Files.readAllBytes(WatermarkLoader.getDefaultPath()), "the default template stays");
		assertEquals(List.of("Opened by the desktop"), texts(model));
	}

	/** A template file written by the program's own writer, holding one text. */
	static Path template(Path file, String text) throws Exception
	{
		// A separate WatermarkManager is used, so writing the template leaves the running
		// program's model untouched.
		return App.call(() -> {
			var source = new WatermarkManager();
			var item = new TextWatermarkItem();
			item.setText(text);
			source.addItems(item);
			WatermarkLoader.saveWatermarks(source, file);
			return file;
		});
	}

	/** The texts of the model's items. */
	static List<String> texts(WatermarkManager model)
	{
		return App.call(() -> {
			// Non-text items appear under their class's simple name, so an unexpected item shows
			// up in the comparison.
			var texts = new ArrayList<String>();
			for (var item : model.getItems())
				texts.add(item instanceof TextWatermarkItem t ? t.getText() : item.getClass().getSimpleName());
			return texts;
		});
	}
}

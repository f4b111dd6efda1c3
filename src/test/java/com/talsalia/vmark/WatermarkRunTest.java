/*
 * Runs the batch from the output settings page and checks the files, the results page and its
 * actions. start() makes two 400×300 pictures and one 1600×1200 picture in a subfolder, adds all
 * three, deletes one so that its row fails, adds a text item and opens the settings page. The
 * tests share this page, the model and whichever results page is showing: resultsPage() reuses
 * that page or runs a new batch into a fresh folder, and settingsPage() steps back to the
 * settings. run() presses the forward button, watches the child processes from a second thread and
 * returns the results once their page shows.
 */
package com.talsalia.vmark;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.metadata.IIOMetadataNode;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.apple.eawt.Application;
import com.talsalia.vmark.watermark.ConditionList;
import com.talsalia.vmark.watermark.items.TextWatermarkItem;
import com.talsalia.vmark.watermark.WatermarkManager;

/** The Watermark run from the output page: settings, child JVMs, progress card, results page (issue 11). */
class WatermarkRunTest
{
	@TempDir
	static Path dir;
	/**
	 * The settings page opened in start(); settingsPage() compares against it and run() waits on
	 * its progress bar.
	 */
	static OutputSettingsPanel page;
	static WatermarkManager model;
	/**
	 * gone names the file that is deleted after being added, so its row fails in every run.
	 */
	static String small, large, gone;

	@BeforeAll
	static void start() throws Exception
	{
		small = OutputPage.picture(dir.resolve("src/a.jpg"), 400, 300);
		gone = OutputPage.picture(dir.resolve("src/b.jpg"), 400, 300);
		large = OutputPage.picture(dir.resolve("src/sub/c.jpg"), 1600, 1200);
		OutputPage.start(dir);
		model = App.model();
		App.run(() -> model.addPaths(List.of(small, gone, large)));
		// a picture moved away after it was added: its row shows an error
		Files.delete(Path.of(gone));
		OutputPage.forward();
		App.run(OutputPage.button(Messages.get(MessageKey.EDITOR_ADD_TEXT))::doClick);
		page = OutputPage.open(List.of());
	}

	@Test
	void settingsShapeTheOutputs() throws Exception
	{
		settingsPage();
		var out = Files.createDirectories(dir.resolve("out"));
		// pictures of very different sizes: auto-scale is highlighted (and on)
		App.waitUntil(() -> OutputPage.highlighted(page), 10000);
		App.screenshot("run-settings-auto-scale");
		OutputPage.chooseFile(OutputPage.button(Messages.get(MessageKey.CHANGE)), out.toFile());
		App.run(() -> {
			page.formatCombo.setSelectedIndex(4); // JPEG, quality 50
			// The first check box of each toggle panel turns it on; fields 0 and 1 of the resize
			// panel take the width and the height limit.
			click(page.resizeToggle, 0);
			field(page.resizeToggle, 0).setText("800");
			field(page.resizeToggle, 1).setText("800");
			click(page.renameToggle, 0);
			field(page.renameToggle, 0).setText("holiday-");
			// Every picture is renamed to holiday-7.jpg, so a and c reach distinct paths only
			// because the subfolder is kept, as the expected paths below show.
			field(page.renameToggle, 1).setText("7");
			page.copyrightField.setText("Test Owner");
			page.keepStructureBox.doClick();
		});
		App.screenshot("run-settings");

		var results = run("run-progress");

		assertEquals(3, results.size());
		var a = out.resolve("holiday-7.jpg");
		var c = out.resolve("sub/holiday-7.jpg");
		// Rows keep the order the pictures were added in, and "!" marks the row with an error.
		assertEquals(List.of(small + " " + a, gone + " !", large + " " + c), rows(results));
		for (var file : List.of(a, c))
		{
			var bytes = Files.readAllBytes(file);
			// 0xFF 0xD8 is the JPEG start-of-image marker.
			assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, new byte[] { bytes[0], bytes[1] });
			assertEquals(16, firstQuantizer(file), "JPEG quality 50 uses the base table");
			// ISO-8859-1 maps every byte to one character, so ASCII text inside the binary
			// metadata is found by contains.
			assertTrue(new String(bytes, StandardCharsets.ISO_8859_1).contains("Test Owner"), "copyright in the metadata");
		}
		BufferedImage outA = ImageIO.read(a.toFile()), outC = ImageIO.read(c.toFile());
		// An 800 by 800 limit leaves the 400×300 picture as it is and halves the 1600×1200 one to
		// 800×600.
		assertEquals(List.of(400, 300, 800, 600), List.of(outA.getWidth(), outA.getHeight(), outC.getWidth(), outC.getHeight()));
		// auto-scale: the text covers the same share of both pictures
		double shareA = textWidth(outA) / 400.0, shareC = textWidth(outC) / 800.0;
		// The share of a must be over a tenth, and the share of c must lie within 15 % of it: for
		// a share of 0.30, c may be anywhere from 0.255 to 0.345.
		assertTrue(shareA > 0.1 && Math.abs(shareA - shareC) < 0.15 * shareA, shareA + " / " + shareC);
		App.screenshot("run-results");
	}

	@Test
	void clickingAResultOpensItsOutputOrShowsItsError() throws Exception
	{
		var results = resultsPage();
		var table = (JTable) results.getAnchor();
		// Row 0 holds a successful output; errors() gathers what is logged while the click is
		// handled.
		var log = errors(() -> click(table, 0));
		// this machine has no desktop opener (no GTK 3): IO.open logs that, which shows the click reached it
		assertTrue(log.contains("at com.talsalia.vmark.util.IO.open(") && log.contains("RowClickListener.mouseClicked("), log);

		// Row 1 is the deleted picture, so its click opens an option pane rather than a file.
		click(table, 1);
		App.waitUntil(() -> optionPane() != null, 5000);
		var pane = optionPane();
		// The pane must show the row's own error text, and that text must name the missing source
		// path.
		var error = App.call(() -> ItemOwner.getConditions(results).get(1).error);
		assertTrue(error.contains(gone), error);
		assertEquals(error, App.call(() -> pane.getMessage().toString()));
		App.screenshot("results-error");
		// Hiding the dialog keeps optionPane() in later tests from finding this one.
		App.run(() -> SwingUtilities.getWindowAncestor(pane).setVisible(false));
	}

	@Test
	void openOutputFolderAsksFirstWhenSomeFailed() throws Exception
	{
		resultsPage();
		// The results include a failed row, which is why the open action asks first.
		var open = OutputPage.button(Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_OPEN_OUTPUT_FOLDER));
		App.run(open::doClick);
		var dialog = OutputPage.waitForDialog();
		assertEquals(Messages.get(MessageKey.HINT_REPORT_ERRORS_TEXT), OutputPage.message(dialog));
		App.screenshot("results-open-folder-asks");
		// Pressing OK must lead to IO.open being called from ExportWithErrorCheckAction; its
		// logged trace shows that.
		var log = errors(() -> OutputPage.press(dialog, Messages.get(MessageKey.OK)));
		assertTrue(log.contains("at com.talsalia.vmark.util.IO.open(") && log.contains("ExportWithErrorCheckAction"), log);
	}

	@Test
	void exportedTemplateIsImportedBack() throws Exception
	{
		resultsPage();
		var file = dir.resolve("mine.vmt");
		// The chosen name has no suffix; the check below expects mine.vmt to be written.
		OutputPage.chooseFile(OutputPage.button(Messages.get(MessageKey.REPORT_CONTROLLER_EXPORT_TEMPLATE)), dir.resolve("mine").toFile());
		assertTrue(Files.size(file) > 0, "the template file is written, with its suffix");
		// The text and the folder are kept so that the checks after the import can compare with
		// them.
		var text = App.call(() -> ((TextWatermarkItem) model.getItems().get(0)).getText());
		var folder = App.call(() -> model.settings.getOutputFolder());
		// Clearing the items and the output folder means only the import can bring them back.
		App.run(() -> {
			model.setItems();
			model.settings.setOutputFolder((String) null);
		});

		// Hands the file to the program through Application.openFiles, called from the test
		// thread.
		Application.getApplication().openFiles(List.of(file.toFile()));
		var dialog = OutputPage.waitForDialog();
		assertEquals(Messages.get(MessageKey.WATERMARK_TEMPLATE_IMPORT_COMPLETE_TEXT), OutputPage.message(dialog));
		App.screenshot("template-imported");
		OutputPage.press(dialog, Messages.get(MessageKey.OK));
		assertEquals(List.of(text), App.call(() -> model.getItems().stream().map(i -> ((TextWatermarkItem) i).getText()).toList()));
		assertEquals(folder, App.call(() -> model.settings.getOutputFolder()));
	}

	/** Back on the output page (Done leaves the results page). */
	static void settingsPage() throws Exception
	{
		// From the results page, forward() is expected to lead back; the assertion then requires
		// the page opened in start().
		if (App.call(() -> OutputPage.current() instanceof ItemOwner))
			OutputPage.forward();
		assertTrue(App.call(() -> OutputPage.current() == page));
	}

	/** The results page of a run into a folder of its own (the one shown, or a new run). */
	static ItemOwner resultsPage() throws Exception
	{
		if (!App.call(() -> OutputPage.current() instanceof ItemOwner))
		{
			settingsPage();
			// Each run gets a new folder name, so its outputs never mix with those of an earlier
			// run.
			var out = Files.createDirectories(dir.resolve("out-" + System.nanoTime()));
			OutputPage.chooseFile(OutputPage.button(Messages.get(MessageKey.CHANGE)), out.toFile());
			run("results-progress");
		}
		return App.call(() -> (ItemOwner) OutputPage.current());
	}

	/** A click (through the desktop's mouse) on the row's output cell. */
	static void click(JTable table, int row) throws Exception
	{
		var point = App.call(() -> {
			// Column 1 is the output cell; the point lies 20 pixels into it at half its height, so
			// a cell at (120, 32), 24 high, on a table at (300, 400) is clicked at (440, 444).
			var cell = table.getCellRect(row, 1, true);
			var origin = table.getLocationOnScreen();
			return new java.awt.Point(origin.x + cell.x + 20, origin.y + cell.y + cell.height / 2);
		});
		var robot = new Robot();
		robot.mouseMove(point.x, point.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		App.idle();
	}

	static JOptionPane optionPane()
	{
		return App.call(() -> {
			// Returns the option pane of the first showing dialog that holds one, or null, which
			// the caller's wait polls for.
			for (var w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog d && d.isShowing())
				{
					var panes = App.findAll(d.getContentPane(), JOptionPane.class, p -> true);
					if (!panes.isEmpty())
						return panes.get(0);
				}
			return null;
		});
	}

	/**
	 * Like Runnable, but may throw checked exceptions, so Robot-driven clicks can be passed to
	 * errors().
	 */
	interface Action
	{
		void run() throws Exception;
	}

	/** What the program logs (ErrorLogger writes to the error stream) while the action runs. */
	static String errors(Action action) throws Exception
	{
		var log = new ByteArrayOutputStream();
		var old = System.err;
		// The replacement stream flushes on every write and stays in place through App.idle, so
		// output logged after the action returns is captured too; the finally block puts the old
		// stream back even when the action throws.
		System.setErr(new PrintStream(log, true));
		try
		{
			action.run();
			App.idle();
		}
		finally
		{
			System.setErr(old);
		}
		return log.toString();
	}

	/** Presses Watermark, checks the progress card and the child JVMs, waits for the results page. */
	static ConditionList run(String screenshot) throws Exception
	{
		// The watcher thread adds to this list while the test thread reads it later, and the flag
		// written by the test thread stops that loop.
		var children = new java.util.concurrent.CopyOnWriteArrayList<String>();
		var done = new java.util.concurrent.atomic.AtomicBoolean();
		// the child JVMs are looked for from the click on: a short run may end before the screenshot
		var watcher = new Thread(() -> {
			while (!done.get())
			{
				// Polls every 20 ms; the same command line can be added many times, which is
				// harmless because only anyMatch reads the list.
				ProcessHandle.current().descendants().forEach(p -> p.info().commandLine().ifPresent(children::add));
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
		});
		watcher.start();
		JButton watermark = OutputPage.forwardButton();
		App.run(watermark::doClick);
		App.waitUntil(() -> App.call(page.progressBar::isShowing), 5000);
		App.screenshot(screenshot);
		// The results page may take up to 60 seconds to replace the settings page.
		App.waitUntil(() -> App.call(() -> OutputPage.current() instanceof ItemOwner), 60000);
		done.set(true);
		// Joining after setting the flag ensures the list is no longer being written when it is
		// checked.
		watcher.join();
		assertTrue(children.stream().anyMatch(c -> c.contains("CommandLineApplication")), "the batch runs in child JVMs");
		App.idle();
		return App.call(() -> ItemOwner.getConditions((ItemOwner) OutputPage.current()));
	}

	static List<String> rows(ConditionList results)
	{
		var rows = new ArrayList<String>();
		for (var r : results)
			rows.add(r.source + " " + (r.hasError() ? "!" : r.output));
		return rows;
	}

	static void click(java.awt.Container panel, int index)
	{
		// Picks the index-th check box in findAll's order; List.get throws if there are fewer.
		App.findAll(panel, javax.swing.JCheckBox.class, b -> true).get(index).doClick();
	}

	static javax.swing.JTextField field(java.awt.Container panel, int index)
	{
		return App.findAll(panel, javax.swing.JTextField.class, b -> true).get(index);
	}

	/** The first entry of the picture's luminance quantization table (the last table 0: an EXIF thumbnail's come first). */
	static int firstQuantizer(Path file) throws Exception
	{
		try (var in = ImageIO.createImageInputStream(file.toFile()))
		{
			var reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			// In the native JPEG metadata format each dqtable node carries its JPEGQTable as the
			// user object.
			var tree = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0");
			var tables = tree.getElementsByTagName("dqtable");
			int first = -1;
			for (int i = 0; i < tables.getLength(); i++)
			{
				var table = (IIOMetadataNode) tables.item(i);
				// The loop keeps overwriting first, so the last table with id 0 wins, and -1 is
				// returned when there is none.
				if ("0".equals(table.getAttribute("qtableId")))
					first = ((javax.imageio.plugins.jpeg.JPEGQTable) table.getUserObject()).getTable()[0];
			}
			return first;
		}
	}

	/** Width of the light (white text) pixels above the bottom band, where the trial notice sits. */
	static int textWidth(BufferedImage image)
	{
		int left = Integer.MAX_VALUE, right = -1;
		// Only the top 80 % of rows are scanned: for a 300-high picture, rows 0 to 239.
		for (int y = 0; y < image.getHeight() * 8 / 10; y++)
			for (int x = 0; x < image.getWidth(); x++)
			{
				int rgb = image.getRGB(x, y);
				// A pixel counts as light when its red and green channels both exceed 180; blue is
				// ignored.
				if (((rgb >> 16) & 255) > 180 && ((rgb >> 8) & 255) > 180)
				{
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		// Light pixels reaching from x = 120 to x = 279 give a width of 160.
		return right - left + 1;
	}
}

package com.talsalia.vmark;

import com.talsalia.vmark.util.IO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** The keys MainWindowBase.start binds: Ctrl+6 for all users, Ctrl+1..5 in debug mode only. */
class MainWindowBaseTest
{
	static Robot robot;
	static MainFrame frame;

	/** A normal start (native library found): Ctrl+6 logs a grouped item with its two items and changes nothing; Ctrl+1..5 open nothing. */
	@Test
	void ctrl6WritesTheGroupedItemDumpToTheLog() throws Exception
	{
		long started = System.currentTimeMillis() - 1000;
		start();
		assertFalse(MainWindowBase.debug);
		var model = App.model();
		int items = App.call(() -> model.getItems().size());

		press(KeyEvent.VK_6);
		App.waitUntil(() -> log(started).contains("grouped item"), 5000);
		var line = log(started).lines().filter(l -> l.contains("grouped item")).findFirst().orElseThrow();
		for (var type : List.of("GroupedWatermarkItem", "TextWatermarkItem", "ImageWatermarkItem"))
			assertTrue(line.contains("\"type\":\"" + type + "\""), "the group and both its items are dumped: " + line);
		assertEquals(items, App.call(() -> model.getItems().size()), "the document is left as it is");

		for (int key = KeyEvent.VK_1; key <= KeyEvent.VK_5; key++)
			press(key);
		App.idle();
		assertNull(App.call(() -> OverlayHost.forFrame(frame)), "no debug dialog without debug mode");
	}

	/**
	 * The main window's own handlers: dragging the header moves the window (WindowDragListener); 2 s
	 * after a window-state change, as a window manager reports it, the pointer is moved off the window
	 * and back (MouseJiggleTask).
	 */
	@Test
	void headerDragMovesTheWindowAndAStateChangeJigglesThePointer() throws Exception
	{
		start();
		var header = App.call(() -> PreviewPanel.getHeader(frame.getLayers()));
		var from = App.call(() -> { var p = header.getLocationOnScreen(); return new Point(p.x + header.getWidth() / 3, p.y + header.getHeight() / 2); });
		var before = App.call(frame::getLocation);
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 10; i++)
		{
			// each step waits for the window's move, so that the next pointer event is read against its new place
			robot.mouseMove(from.x + 5 * i, from.y + 3 * i);
			var to = new Point(before.x + 5 * i, before.y + 3 * i);
			App.waitUntil(() -> App.call(frame::getLocation).equals(to), 3000);
			Toolkit.getDefaultToolkit().sync();
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		App.idle();
		assertEquals(new Point(before.x + 50, before.y + 30), App.call(frame::getLocation));

		var pointer = MouseInfo.getPointerInfo().getLocation();
		var crossings = new CopyOnWriteArrayList<Integer>();
		AWTEventListener listener = e -> {
			if (e.getID() == MouseEvent.MOUSE_EXITED || e.getID() == MouseEvent.MOUSE_ENTERED)
				crossings.add(e.getID());
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.MOUSE_EVENT_MASK);
		App.run(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_STATE_CHANGED, Frame.NORMAL, Frame.MAXIMIZED_BOTH)));
		Thread.sleep(1500);
		assertTrue(crossings.isEmpty(), "not before 2 s");
		App.waitUntil(() -> crossings.contains(MouseEvent.MOUSE_EXITED) && crossings.contains(MouseEvent.MOUSE_ENTERED), 3000);
		Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
		assertEquals(pointer, MouseInfo.getPointerInfo().getLocation(), "the pointer is back where it was");
	}

	/**
	 * Debug mode: the program run from a copy of its classes outside the project, where the upward
	 * search finds no native/ folder; each of Ctrl+1..5 opens what it names.
	 */
	@Test
	void debugKeysOpenWhatTheyName(@TempDir Path dir) throws Exception
	{
		var classes = dir.resolve("classes");
		var source = IO.getAppPath();
		try (Stream<Path> files = Files.walk(source))
		{
			for (var file : (Iterable<Path>) files::iterator)
				Files.copy(file, classes.resolve(source.relativize(file).toString()));
		}
		var lines = App.report(App.launch(MainWindowBaseTest.class, classes), 120000);
		assertEquals(List.of(
				"debug mode: true",
				"Ctrl+1: OptionsDialog " + Messages.get(MessageKey.OPTIONS_TITLE),
				"Ctrl+2: UpgradeDialog " + Messages.get(MessageKey.UPGRADE_DIALOG_TITLE),
				"Ctrl+3: AboutDialog " + Messages.get(MessageKey.ABOUT_TITLE),
				"Ctrl+4: HintDialog " + Messages.get(MessageKey.HINT_SELECT_TEMPLATE_TITLE),
				"Ctrl+5: Dialogs " + Messages.get(MessageKey.HINT_OUTPUT_FOLDER_INCORRECT_FOLDER_TITLE)), lines);
	}

	/** The debug run (child JVM): presses Ctrl+1..5 in turn and tells what each opened. */
	public static void main(String[] args) throws Exception
	{
		var out = System.out;
		try
		{
			robot = new Robot();
			frame = App.start();
			out.println("@@ debug mode: " + MainWindowBase.debug);
			for (int key = 1; key <= 5; key++)
			{
				press(KeyEvent.VK_0 + key);
				App.waitUntil(() -> App.call(() -> OverlayHost.forFrame(frame) != null && OverlayHost.forFrame(frame).isVisible()
						&& frame.getGlassPane() instanceof OverlayPanel p && p.alpha == p.maxAlpha), 5000);
				var dialog = App.call(() -> OverlayHost.forFrame(frame));
				App.screenshot("debug-ctrl" + key);
				out.println("@@ Ctrl+" + key + ": " + dialog.getClass().getSimpleName() + " " + App.call(() -> dialog.content.headerLabel.getText()));
				press(KeyEvent.VK_ESCAPE, 0);
				App.waitUntil(() -> App.call(() -> !dialog.isVisible() && !frame.getGlassPane().isVisible()), 5000);
			}
		}
		catch (Throwable e)
		{
			out.println("@@ " + e);
			e.printStackTrace(out);
		}
		out.println("@@ done");
		out.flush();
	}

	static void start() throws Exception
	{
		if (App.frame() == null)
		{
			robot = new Robot();
			frame = App.start();
		}
	}

	static void press(int key) throws Exception
	{
		press(key, KeyEvent.VK_CONTROL);
	}

	static void press(int key, int modifier) throws Exception
	{
		if (modifier != 0)
			robot.keyPress(modifier);
		robot.keyPress(key);
		robot.keyRelease(key);
		if (modifier != 0)
			robot.keyRelease(modifier);
		App.idle();
	}

	/** What the program logged since TIME (its log files). */
	static String log(long time)
	{
		var text = new StringBuilder();
		try (Stream<Path> files = Files.list(IO.getLogDirectory()))
		{
			for (var file : files.filter(f -> f.toFile().lastModified() >= time).toList())
				text.append(Files.readString(file));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return text.toString();
	}
}

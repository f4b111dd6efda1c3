/*
 * Runs the program as a first-time user and follows its first-run hints through the pictures,
 * editor, item options and results pages. For each hint it checks where the spotlight points, how
 * bright the spotlight and its surroundings are in a screenshot, and that a click or Esc dismisses
 * it. It also asks for a hint while the template chooser covers the window, to see that hint wait.
 * The same class then runs as the main of a second JVM on the same preferences, which reports
 * through "@@" lines which hints that start showed; the test fails if a dismissed id comes back.
 */
package com.talsalia.vmark;

import com.apple.eawt.Application;
import com.talsalia.vmark.controls.ControlPanel;
import com.talsalia.vmark.controls.wedit.EditorLookup;
import com.talsalia.vmark.controls.wedit.WatermarkEdit;
import com.talsalia.vmark.util.IO;
import com.talsalia.vmark.watermark.BatchFixture;
import com.talsalia.vmark.watermark.WatermarkLoader;
import com.talsalia.vmark.watermark.WatermarkTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/** First-run hints (HintDialog.show(anchor) -> PollingTask -> HintDialog over ClickHighlightPanel). */
class HintDialogTest
{
	@TempDir
	static Path dir;

	/**
	 * Shared by the helpers below; both the test and main in the second JVM set them.
	 */
	static Robot robot;
	static MainFrame frame;

	/**
	 * A first run: each page's hint shows over the control its anchor points at and is not recorded
	 * as dismissed while shown; a click (Esc for one of them) dismisses it, and on the next start
	 * (another JVM on the same preferences) none of them comes back. A hint that comes due while
	 * another overlay is open waits until that one is closed.
	 */
	@Test
	void firstRunHintsPointAtTheirControlsAndStayDismissed() throws Exception
	{
		// Clearing the preferences and deleting the default watermark file make this start a first
		// run.
		IO.getPreferences().clear();
		Files.deleteIfExists(WatermarkLoader.getDefaultPath());
		robot = new Robot();
		frame = startAsIs();
		var ids = new ArrayList<Integer>();

		var select = App.find(frame, JButton.class, b -> b.getParent() instanceof ControlPanel && b.isShowing());
		ids.add(dismiss("hint-1-pictures", MessageKey.HINT_SELECT_PICTURES_TITLE, MessageKey.HINT_SELECT_PICTURES_TEXT, select, false));

		var a = picture("a.jpg");
		var b = picture("b.jpg");
		// Hands the two files over through the com.apple.eawt Application object, not through a
		// file chooser.
		Application.getApplication().openFiles(List.of(a, b));
		var model = App.model();
		App.waitUntil(() -> App.call(() -> model.imagePaths.size()) == 2, 5000);
		click(button(Messages.get(MessageKey.NEXT_STEP)));
		ids.add(dismiss("hint-2-editor", MessageKey.HINT_SELECT_TEMPLATE_TITLE, MessageKey.HINT_SELECT_TEMPLATE_TEXT,
				button(Messages.get(MessageKey.EDITOR_TEMPLATES)), false));

		click(button(Messages.get(MessageKey.EDITOR_ADD_TEXT)));
		var edit = App.find(frame, WatermarkEdit.class, Component::isShowing);
		App.waitUntil(() -> App.call(() -> EditorLookup.findPanel(edit) != null), 5000);
		var options = App.call(() -> EditorLookup.findPanel(edit).getParent());
		// This hint is dismissed with Esc rather than a click, and its anchor is the parent of the
		// options panel.
		ids.add(dismiss("hint-3-item-options", MessageKey.HINT_ITEM_OPTIONS_TITLE, MessageKey.HINT_ITEM_OPTIONS_TEXT, options, true));

		// a hint that comes due while another overlay (the template chooser) is open waits until it closes
		var templates = button(Messages.get(MessageKey.EDITOR_TEMPLATES));
		click(templates);
		var chooser = App.call(frame::getGlassPane);
		assertTrue(chooser instanceof OverlayPanel && App.call(chooser::isVisible), "template chooser open");
		// The hint is asked for while the chooser holds the glass pane, so it is created but stays
		// hidden.
		var waiting = App.call(() -> HintDialog.show(frame, MessageKey.HINT_EDIT_ITEM_TITLE, MessageKey.HINT_EDIT_ITEM_TEXT, new ComponentPlacement(templates)));
		Thread.sleep(1200);
		assertTrue(App.call(() -> frame.getGlassPane() == chooser && chooser.isVisible() && !waiting.isVisible()), "the chooser stays, the hint waits");
		robot.keyPress(KeyEvent.VK_ESCAPE);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		// Esc closes the chooser; the waiting hint then shows, and its panel fades in to full
		// alpha.
		App.waitUntil(() -> App.call(() -> waiting.isVisible() && frame.getGlassPane() instanceof ClickHighlightPanel p && p.alpha == p.maxAlpha), 5000);
		// The hint is anchored on the templates button, so a click there lands on its spotlight
		// and closes it.
		click(templates);
		App.waitUntil(() -> App.call(() -> !waiting.isVisible() && !frame.getGlassPane().isVisible()), 5000);

		var out = dir.resolve("out");
		out.toFile().mkdirs();
		App.run(() -> model.settings.setOutputFolder(out.toString()));
		click(button(Messages.get(MessageKey.NEXT_STEP)));
		App.waitUntil(() -> App.call(() -> frame.getLayers().getCurrent() instanceof OutputSettingsPanel), 5000);
		App.idle();
		// b.jpg is removed after it was added, so the batch meets a picture that no longer exists.
		assertTrue(b.delete());
		click(button(Messages.get(MessageKey.WATERMARK)));
		App.waitUntil(() -> App.call(() -> frame.getLayers().getCurrent() instanceof ItemOwner), 60000);
		var results = App.find(frame, WatermarkTable.class, Component::isShowing);
		var area = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, results);
		ids.add(dismiss("hint-4-results", MessageKey.HINT_REPORT_ERRORS_TITLE, MessageKey.HINT_REPORT_ERRORS_TEXT, area, false));

		// Flushing writes the dismissed ids out before the second JVM reads the same preferences.
		IO.getPreferences().flush();
		// The child runs this class's main with the same class path and a.jpg as its argument, and
		// has two minutes to report.
		var shown = App.report(App.launch(HintDialogTest.class, null, a.getPath()), 120000);
		assertEquals(List.of("pictures", "editor"), shown.stream().map(l -> l.split(" ")[0]).toList(), "the next start reached both pages");
		// No run of digits in any reported line may be a dismissed id. For "editor [12, 40] ..."
		// the split gives 12 and 40, and a line without digits gives one empty string, which the
		// isEmpty test skips.
		for (var line : shown)
			for (var number : line.replaceAll("[^0-9]+", " ").trim().split(" "))
				assertFalse(!number.isEmpty() && ids.contains(Integer.valueOf(number)), "came back: " + line);
		// The edit-item hint must be the only id the editor page showed, and it must point at the
		// item.
		assertEquals("editor [" + HintDialog.packKeys(MessageKey.HINT_EDIT_ITEM_TITLE, MessageKey.HINT_EDIT_ITEM_TEXT) + "] edit-item hint on the item: true", shown.get(1),
				"a hint not dismissed yet still shows");
	}

	/** The next start of the program (child JVM): which hints the pictures and editor pages showed. */
	public static void main(String[] args) throws Exception
	{
		var out = System.out;
		try
		{
			frame = startAsIs();
			// Three seconds give the page's hints time to come due before sessionIds is printed.
			Thread.sleep(3000);
			out.println("@@ pictures " + HintDialog.sessionIds);
			Application.getApplication().openFiles(List.of(new File(args[0])));
			App.waitUntil(() -> App.call(() -> frame.watermark.imagePaths.size()) == 1, 5000);
			var next = button(Messages.get(MessageKey.NEXT_STEP));
			App.run(next::doClick);
			Thread.sleep(3000);
			// the run kept the text item in the default template: the edit-item hint points at it
			var edit = App.find(frame, WatermarkEdit.class, Component::isShowing);
			// True only when a ClickHighlightPanel is showing and its spotlight point lies inside
			// the first item's view, with the view's bounds moved into the content pane's
			// coordinates.
			var onItem = App.call(() -> frame.getGlassPane() instanceof ClickHighlightPanel p && p.isVisible()
					&& SwingUtilities.convertRectangle(edit, edit.getItemView(edit.getModel().getItems().get(0)).getBounds(), frame.getContentPane())
							.contains(HintDialog.getPlacement(p.controller).getLocation()));
			App.screenshot("hint-5-edit-item");
			out.println("@@ editor " + HintDialog.sessionIds + " edit-item hint on the item: " + onItem);
		}
		catch (Throwable e)
		{
			out.println("@@ " + e);
			e.printStackTrace(out);
		}
		out.println("@@ done");
		out.flush();
	}

	/** The program's start without App.start's dismissed hints. */
	static MainFrame startAsIs() throws Exception
	{
		MacApplication.main(new String[0]);
		App.waitUntil(() -> App.frame() != null && App.frame().isShowing(), 30000);
		return App.frame();
	}

	/** Waits for the hint, checks it and where it points, closes it with a click on it (or Esc); returns its id. */
	static int dismiss(String shot, MessageKey title, MessageKey text, Component target, boolean escape) throws Exception
	{
		int id = HintDialog.packKeys(title, text);
		// Waits until the glass pane is a visible ClickHighlightPanel, its hint is visible and its
		// fade-in has reached maxAlpha.
		App.waitUntil(() -> App.call(() -> frame.getGlassPane() instanceof ClickHighlightPanel p && p.controller.isVisible()
				&& p.isVisible() && p.alpha == p.maxAlpha), 10000);
		var hint = App.call(() -> ((ClickHighlightPanel) frame.getGlassPane()).controller);
		assertTrue(App.call(() -> HintDialog.sessionIds.contains(id)), "shown: " + title);
		assertFalse(App.call(() -> HintDialog.dismissedIds.contains(id)), "not dismissed while shown: " + title);

		var spot = App.call(() -> HintDialog.getPlacement(hint).getLocation());
		int radius = App.call(() -> HintDialog.getPlacement(hint).getSize());
		// The target's bounds are moved from its parent's coordinates into the content pane's,
		// where the placement point lies.
		var bounds = App.call(() -> SwingUtilities.convertRectangle(target.getParent(), target.getBounds(), frame.getContentPane()));
		assertTrue(bounds.contains(spot), title + ": spotlight " + spot + " on the control " + bounds);

		var image = App.screenshot(shot);
		var centre = App.call(() -> SwingUtilities.convertPoint(frame.getContentPane(), spot, frame));
		// Samples 20 pixels beyond the spotlight's radius to the right, or to the left if that
		// point leaves the image. With centre x 700 and radius 40, x 760 is used in an image 800
		// wide and x 640 in one 750 wide.
		int side = centre.x + radius + 20 < image.getWidth() ? centre.x + radius + 20 : centre.x - radius - 20;
		assertTrue(brightness(image, new Rectangle(centre.x - radius / 2, centre.y - radius / 2, radius, radius)) > 150, "spotlight lit");
		assertTrue(brightness(image, new Rectangle(side - 5, centre.y - 5, 10, 10)) < 80, "window darkened beside it");

		if (escape)
		{
			robot.keyPress(KeyEvent.VK_ESCAPE);
			robot.keyRelease(KeyEvent.VK_ESCAPE);
		}
		else
			clickAt(App.call(() -> { var p = new Point(spot); SwingUtilities.convertPointToScreen(p, frame.getContentPane()); return p; }));
		App.waitUntil(() -> App.call(() -> !hint.isVisible() && !frame.getGlassPane().isVisible()), 5000);
		// The dismissed id is waited for on its own, after the hint has hidden.
		App.waitUntil(() -> App.call(() -> HintDialog.dismissedIds.contains(id)), 5000);
		return id;
	}

	/**
	 * Returns the mean, over the part of r inside the image, of each pixel's average of red, green
	 * and blue, on a scale of 0 to 255.
	 */
	static double brightness(BufferedImage image, Rectangle r)
	{
		r = r.intersection(new Rectangle(image.getWidth(), image.getHeight()));
		double sum = 0;
		for (int y = r.y; y < r.getMaxY(); y++)
			for (int x = r.x; x < r.getMaxX(); x++)
			{
				var c = new Color(image.getRGB(x, y));
				sum += (c.getRed() + c.getGreen() + c.getBlue()) / 3.0;
			}
		return sum / (r.width * r.height);
	}

	static JButton button(String text)
	{
		return App.find(frame, JButton.class, b -> text.equals(b.getText()) && b.isShowing());
	}

	static void click(Component c) throws Exception
	{
		clickAt(App.call(() -> { var p = c.getLocationOnScreen(); return new Point(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2); }));
	}

	static void clickAt(Point p) throws Exception
	{
		robot.mouseMove(p.x, p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Each robot click is followed by App.idle, so queued events and animations settle before
		// the next step.
		App.idle();
	}

	static File picture(String name) throws Exception
	{
		// Writes an 800 by 600 picture of the given colour into the temporary folder and returns
		// it as a File.
		return BatchFixture.picture(dir.resolve(name), 800, 600, new Color(70, 130, 180)).toFile();
	}
}

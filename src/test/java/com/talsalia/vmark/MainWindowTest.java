/*
 * Drives the started program's main window through three ordered tests that share one running
 * instance: its state right after start, the page sequence from Pictures through editor, output
 * and results and back, and keyboard dismissal of overlay dialogs. Component reads go through
 * App.call and actions through App.run, and App.idle runs before assertions, so each check sees
 * the window after its pending events. Each test builds on the state the previous one left, so
 * their @Order values must stay in this sequence. The static helpers find buttons by text, click
 * and type with Robot, write test pictures and tell whether an overlay dialog holds the glass
 * pane.
 */
package com.talsalia.vmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.swing.animation.timing.sources.SwingTimerTimingSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.talsalia.vmark.util.IO;
import com.talsalia.vmark.watermark.WatermarkManager;

/**
 * The GUI start, the main window, its pages in the program's order and the message dialog's keys,
 * all from MacApplication.main (issue 7). The static helpers serve the other tests of issues 7 and 12.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest
{
	/**
	 * The program's data folder is placed under this class-wide directory, so the log files the
	 * first test searches are under dir/data/logs.
	 */
	@TempDir
	static Path dir;

	/**
	 * The property and the suppressed hints are set before App.start, so the started program uses
	 * this data folder and shows none of those hints; all three tests then share the one window.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		System.setProperty("vmark.dataDir", dir.resolve("data").toString());
		noHints();
		App.start();
	}

	@Test
	@Order(1)
	void windowOpensWithTitleTrialBarAndPicturesPage() throws Exception
	{
		MainFrame frame = App.frame();
		App.screenshot("window-start");
		assertFalse(MainWindowBase.debug, "the native library is there: normal mode");
		assertEquals("VMark " + MainWindowBase.version + " - Trial", App.call(frame::getTitle));
		// These sizes are for the content pane, not the frame. With 1000×650 against a minimum of
		// 815×650, the window is wider than its minimum but no taller.
		assertEquals(new Dimension(1000, 650), App.call(() -> frame.getContentPane().getSize()));
		assertEquals(new Dimension(815, 650), App.call(frame::getMinimumSize));
		// texts lists only showing buttons in component order, so the footer must show exactly Buy
		// then Activate.
		assertEquals(List.of("Buy", "Activate"), texts(App.call(() -> PreviewPanel.getFooter(frame.getLayers()))));
		assertInstanceOf(ComponentOwner.class, App.call(() -> frame.getLayers().getCurrent()));
		JButton next = headerButton(Messages.get(MessageKey.NEXT_STEP));
		// Next stays disabled while the model has no pictures. headerButton returns null for a
		// Back button that is hidden as well as for one that is absent.
		assertFalse(App.call(next::isEnabled), "no pictures yet");
		assertNull(headerButton(Messages.get(MessageKey.BACK)), "nothing to go back to");

		// Components created after start get the program's UI delegates, so each assertion shows
		// one delegate mapping that the installed look and feel sets up.
		assertInstanceOf(WatermarkLookAndFeel.class, UIManager.getLookAndFeel());
		assertInstanceOf(RoundedButtonUI.class, App.call(() -> new JButton().getUI()));
		assertInstanceOf(WatermarkSliderUI.class, App.call(() -> new JSlider().getUI()));
		assertInstanceOf(WatermarkTextFieldUI.class, App.call(() -> new JTextField().getUI()));
		assertInstanceOf(CustomScrollBarUI.class, App.call(() -> new JScrollBar().getUI()));
		assertInstanceOf(ArrowHost.class, App.call(() -> new JComboBox<String>().getUI()));
		assertInstanceOf(SwingTimerTimingSource.class, Animator.getDefaultTimingSource());
		assertInstanceOf(UncaughtHandler.class, Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(IO.getPreferences().getBoolean("running", false), "marked as running until closed");
		// Printing a marker to System.out and finding it in a file under data/logs shows that
		// standard output goes into the log of this data folder.
		System.out.println("log line of MainWindowTest");
		try (var logs = Files.list(dir.resolve("data/logs")))
		{
			assertTrue(logs.anyMatch(f -> read(f).contains("log line of MainWindowTest")), "output goes to the log file");
		}
	}

	@Test
	@Order(2)
	void pagesFollowInTheProgramsOrder() throws Exception
	{
		PreviewPanel layers = App.frame().getLayers();
		WatermarkManager model = App.model();
		// One landscape JPEG (400×300) and one portrait PNG (300×400) are added straight to the
		// model instead of through a file dialog; that is enough to enable Next.
		var pictures = List.of(picture(dir.resolve("in/a.jpg"), 400, 300), picture(dir.resolve("in/b.png"), 300, 400));
		App.run(() -> model.addPaths(pictures));
		click(headerButton(Messages.get(MessageKey.NEXT_STEP)));
		assertInstanceOf(EditorView.class, App.call(layers::getCurrent));
		assertEquals(Messages.get(MessageKey.EDITOR_TITLE), App.call(() -> layers.getCurrent().getTitle()));
		assertNull(App.call(() -> PreviewPanel.getFooter(layers)), "the licence bar belongs to the Pictures page");
		App.screenshot("window-editor");
		// The editor and output page objects are kept so the test can show that Back and Next
		// return pages equal to those seen before.
		Config editor = App.call(layers::getCurrent);

		click(headerButton(Messages.get(MessageKey.NEXT_STEP)));
		assertInstanceOf(OutputSettingsPanel.class, App.call(layers::getCurrent));
		Config output = App.call(layers::getCurrent);
		click(headerButton(Messages.get(MessageKey.BACK)));
		assertEquals(editor, App.call(layers::getCurrent));
		click(headerButton(Messages.get(MessageKey.NEXT_STEP)));
		assertEquals(output, App.call(layers::getCurrent));
		App.screenshot("window-output");

		// Watermark needs an output folder. An existing, empty folder is set on the model
		// directly, bypassing the folder dialog and its checks.
		var out = Files.createDirectories(dir.resolve("out"));
		App.run(() -> model.settings.setOutputFolder(out.toString()));
		click(headerButton(Messages.get(MessageKey.WATERMARK)));
		// Processing runs until the current page becomes an ItemOwner (the results page), with up
		// to 60 s allowed.
		App.waitUntil(() -> App.call(layers::getCurrent) instanceof ItemOwner, 60000);
		App.idle();
		App.screenshot("window-results");
		// One condition for each of the two pictures.
		assertEquals(2, App.call(() -> ItemOwner.getConditions((ItemOwner) layers.getCurrent()).size()));
		assertNull(headerButton(Messages.get(MessageKey.BACK)), "the results page has no way back");
		// Done leads back to the output page rather than to Pictures.
		click(headerButton(Messages.get(MessageKey.REPORT_CONTROLLER_DONE)));
		assertEquals(output, App.call(layers::getCurrent));

		// Two Backs go from output to editor, then from editor to Pictures, where the footer
		// appears again.
		click(headerButton(Messages.get(MessageKey.BACK)));
		click(headerButton(Messages.get(MessageKey.BACK)));
		assertInstanceOf(ComponentOwner.class, App.call(layers::getCurrent));
		assertEquals(List.of("Buy", "Activate"), texts(App.call(() -> PreviewPanel.getFooter(layers))), "the bar is back");
	}

	@Test
	@Order(3)
	void messageDialogClosesWithEnterAndEsc() throws Exception
	{
		// With a null parent, the message still shows over the main window, because the next check
		// looks for it in the frame's glass pane.
		App.run(() -> Dialogs.showMessage(null, MessageKey.WATERMARK_TEMPLATE_IMPORT_COMPLETE_TITLE, MessageKey.WATERMARK_TEMPLATE_IMPORT_COMPLETE_TEXT));
		App.idle();
		App.screenshot("window-message");
		waitShown();
		// A plain message dialog has OK as its only button, so Enter has just that one to press.
		assertEquals(List.of("OK"), texts(App.call(() -> App.frame().getGlassPane())));
		key(KeyEvent.VK_ENTER);
		waitClosed();

		// a choice dialog: Esc presses the first button, Enter the last one
		for (int keyCode : new int[] { KeyEvent.VK_ESCAPE, KeyEvent.VK_ENTER })
		{
			// Fresh counters each round mean that one key press must give exactly one callback
			// run. The buttons are indexed 0 Dismiss, 1 Later, 2 Change.
			var pressed = new AtomicInteger(-1);
			var ran = new AtomicInteger();
			// The dialog is built, given its callback and shown inside one App.call, so the test
			// gets the same instance it can later ask isConfirmed.
			Dialogs dialog = App.call(() -> {
				var d = new Dialogs(null, "Dismiss", "Later", "Change");
				d.setTitleText("Choose");
				d.setMessage("Which one?");
				d.setCallback(new ProgressRunnable()
				{
					@Override
					public void setPressedButton(int index)
					{
						pressed.set(index);
					}

					@Override
					public void run()
					{
						ran.incrementAndGet();
					}
				});
				d.setVisible(true);
				return d;
			});
			App.idle();
			key(keyCode);
			waitClosed();
			// Esc is expected to report index 0 and Enter index 2; only Enter counts as confirmed.
			assertEquals(keyCode == KeyEvent.VK_ESCAPE ? 0 : 2, pressed.get());
			assertEquals(keyCode == KeyEvent.VK_ENTER, App.call(dialog::isConfirmed));
			assertEquals(1, ran.get(), "the callback runs once the dialog has closed");
		}
	}

	// ---- helpers for the tests of issues 7 and 12 ----

	/** First-run hints share the glass pane with the dialogs; these tests keep them away. */
	static void noHints()
	{
		// Each title/text pair is packed into one id and added to HintDialog.sessionIds. A hint
		// left out of this table could take the glass pane and make dialogShown report a dialog.
		MessageKey[][] hints = {
				{ MessageKey.HINT_SELECT_PICTURES_TITLE, MessageKey.HINT_SELECT_PICTURES_TEXT },
				{ MessageKey.HINT_SELECT_TEMPLATE_TITLE, MessageKey.HINT_SELECT_TEMPLATE_TEXT },
				{ MessageKey.HINT_EDIT_ITEM_TITLE, MessageKey.HINT_EDIT_ITEM_TEXT },
				{ MessageKey.HINT_ITEM_OPTIONS_TITLE, MessageKey.HINT_ITEM_OPTIONS_TEXT },
				{ MessageKey.HINT_REPORT_ERRORS_TITLE, MessageKey.HINT_REPORT_ERRORS_TEXT } };
		for (MessageKey[] hint : hints)
			HintDialog.sessionIds.add(HintDialog.packKeys(hint[0], hint[1]));
	}

	/** A picture with a gradient, written by ImageIO in the format of its suffix. */
	static String picture(Path file, int width, int height) throws Exception
	{
		// The RGB image has no alpha channel, so the same image can be written by both the .jpg
		// and the .png writer.
		var image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		var g = image.createGraphics();
		g.setPaint(new GradientPaint(0, 0, Color.BLUE, width, height, Color.ORANGE));
		g.fillRect(0, 0, width, height);
		g.dispose();
		Files.createDirectories(file.getParent());
		String name = file.getFileName().toString();
		// The format is whatever follows the last dot: "a.jpg" gives "jpg". A name without a dot
		// gives lastIndexOf -1, so substring(0) uses the whole name as the format.
		ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file.toFile());
		return file.toString();
	}

	/** The header's button with the text, or null when it is not shown. */
	static JButton headerButton(String text)
	{
		// Matching on isVisible lets a header button that exists but is hidden count as absent.
		return App.find(PreviewPanel.getHeader(App.frame().getLayers()), JButton.class, b -> text.equals(b.getText()) && b.isVisible());
	}

	/** A showing button with the text anywhere in the window (glass pane included). */
	static JButton button(String text)
	{
		// isShowing needs every ancestor to be shown as well, so buttons on a hidden glass pane do
		// not match.
		return App.find(App.frame().getRootPane(), JButton.class, b -> text.equals(b.getText()) && b.isShowing());
	}

	static void click(AbstractButton button) throws Exception
	{
		// doClick fires the button's action as a click would, without moving the real pointer.
		App.run(button::doClick);
		App.idle();
	}

	/** A mouse click with the real mouse at the point of the component. */
	static void click(Component component, Point at) throws Exception
	{
		// at is relative to the component's top-left corner. For example, origin (100,200) with at
		// (5,7) clicks the screen at (105,207). The component must be showing on screen, or
		// getLocationOnScreen throws.
		var screen = App.call(() -> {
			var origin = component.getLocationOnScreen();
			return new Point(origin.x + at.x, origin.y + at.y);
		});
		var robot = new Robot();
		robot.mouseMove(screen.x, screen.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		App.idle();
	}

	/** A key typed on the keyboard. */
	static void key(int keyCode) throws Exception
	{
		// The key goes to whichever component has keyboard focus, so the window or its dialog must
		// be focused.
		var robot = new Robot();
		robot.keyPress(keyCode);
		robot.keyRelease(keyCode);
		App.idle();
	}

	/**
	 * waitShown and waitClosed poll dialogShown with a 5 s bound.
	 */
	static void waitShown() throws InterruptedException
	{
		App.waitUntil(MainWindowTest::dialogShown, 5000);
	}

	static void waitClosed() throws InterruptedException
	{
		App.waitUntil(() -> !dialogShown(), 5000);
	}

	/** Whether an overlay dialog covers the window. */
	static boolean dialogShown()
	{
		return App.call(() -> {
			// Both conditions must hold: a visible glass pane of another type, or an overlay panel
			// that is hidden, counts as no dialog.
			Component glass = App.frame().getGlassPane();
			return glass instanceof AnimatedOverlayPanel && glass.isVisible();
		});
	}

	/** Texts of the showing buttons in the component, in order. */
	static List<String> texts(Component root)
	{
		return App.call(() -> {
			var texts = new ArrayList<String>();
			// A root that is not a Container gives an empty list. So does a null root, for example
			// when a page has no footer, because instanceof is false for null.
			if (root instanceof java.awt.Container c)
				for (var b : App.findAll(c, AbstractButton.class, b -> b.isShowing()))
					texts.add(b.getText());
			return texts;
		});
	}

	static String read(Path file)
	{
		try
		{
			return Files.readString(file);
		}
		catch (Exception e)
		{
			// Any read failure gives empty text, so the log search in the first test passes over
			// such a file instead of failing.
			return "";
		}
	}
}

/*
 * Starts a local licence server process on a free port and points the program at it through a
 * system property. It then runs the GUI without an activated licence, through tests in a fixed
 * order: the check at start, refused and unreachable activation, the buy page, upgrade prompts for
 * a higher-edition template and font, and the notice drawn on each output. A reader thread
 * collects the server's output lines in requests, so tests can wait for a given request. The tests
 * share one GUI, model and picture: the output run processes the picture the upgrade test loaded.
 * Most tests end with assertTrial, which checks the licence mode, the window title and the header
 * buttons.
 */
package com.talsalia.vmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.talsalia.vmark.controls.TemplateChooser;
import com.talsalia.vmark.controls.VirtualScrollPanel;
import com.talsalia.vmark.controls.fontthumblist.FontDescriptor;
import com.talsalia.vmark.controls.fontthumblist.FontThumbCell;
import com.talsalia.vmark.util.IO;
import com.talsalia.vmark.watermark.WatermarkManager;
import com.talsalia.vmark.watermark.items.TextWatermarkItem;

/**
 * The licence kept as a trial, from the GUI's start, with the licence-server stand-in
 * (stubs/licenseserver) started here on a free port (issue 12).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LicenceTrialTest
{
	/**
	 * Holds the data folder, the input pictures and the outputs, shared by all the tests.
	 */
	@TempDir
	static Path dir;
	/**
	 * The server process, destroyed after all tests.
	 */
	static Process server;
	/**
	 * Synchronized because the reader thread adds lines while the test thread reads them.
	 */
	static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	/**
	 * The server's base address, restored after the unreachable test replaces it.
	 */
	static String address;
	/** A font folder whose name FontDescriptor gives edition 2 ("Abel"), made for this test. */
	static final Path lockedFont = Path.of("fonts", "Abel");
	/**
	 * Paths created by setup, each inserted at the front, so the list runs file first and then the
	 * folders, innermost first. Deleting in this order empties each folder before it is removed.
	 */
	static final List<Path> made = new ArrayList<>();
	static WatermarkManager model;

	@BeforeAll
	static void start() throws Exception
	{
		int port;
		// Binding port 0 lets the system choose a free port. The socket is closed before the
		// server binds that port.
		try (var socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		// Runs the server's source file with the java launcher of the running JDK. Stderr is
		// merged so the one reader sees every line.
		server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/licenseserver/LicenseServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		var lines = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// A daemon thread, so a blocked read does not keep the JVM alive after the tests.
		var reader = new Thread(() -> lines.lines().forEach(requests::add));
		reader.setDaemon(true);
		reader.start();
		// Waits up to 30 s for the server's first output line, then clears it so requests holds
		// only the lines that follow.
		App.waitUntil(() -> !requests.isEmpty(), 30000);
		requests.clear();
		address = "http://127.0.0.1:" + port + "/";
		// Set before App.start, so the check at start goes to this server.
		System.setProperty(FontLicense.SERVER_PROPERTY, address);

		// The parent comes first so the inner folder can be created; folders that already exist
		// are not recorded for deletion.
		for (Path folder : List.of(lockedFont.getParent(), lockedFont))
			if (!Files.exists(folder))
				made.add(0, Files.createDirectory(folder));
		// Copies a system font file into the folder, so the folder has a font to show.
		// REPLACE_EXISTING lets a later run overwrite a copy left behind.
		made.add(0, Files.copy(Path.of("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), lockedFont.resolve("Abel-Regular.ttf"), StandardCopyOption.REPLACE_EXISTING));

		// Keeps the program's data inside the temporary folder.
		System.setProperty("vmark.dataDir", dir.resolve("data").toString());
		MainWindowTest.noHints();
		App.start();
		model = App.model();
	}

	@AfterAll
	static void stop() throws Exception
	{
		// Null if setup failed before the process started.
		if (server != null)
			server.destroy();
		for (Path made : made)
			Files.deleteIfExists(made);
	}

	@Test
	@Order(1)
	void recheckAtStartMeetsTheRefusalAndTheTrialStays() throws Exception
	{
		// At start the program checks edition 1 with the server.
		App.waitUntil(() -> requests.contains("GET /check?edition=1"), 15000);
		// Then its licence value becomes the refused result.
		App.waitUntil(() -> FontLicense.getValue(FontLicense.getInstance()) == FontLicense.RESULT_REFUSED, 15000);
		App.idle();
		// The refusal is stored, encoded, in the preferences under licenseCheck.
		assertEquals(FontLicense.encode(FontLicense.RESULT_REFUSED), IO.getPreferences().get("licenseCheck", null), "the answer is kept");
		assertTrial();
		App.screenshot("licence-trial");
	}

	@Test
	@Order(2)
	void activationIsRefusedAndTheTrialStays() throws Exception
	{
		MainWindowTest.click(MainWindowTest.button(Messages.get(MessageKey.ACTIVATE)));
		MainWindowTest.waitShown();
		// The dialog is shown in the frame's glass pane.
		Container dialog = App.call(() -> (Container) App.frame().getGlassPane());
		assertTrue(labels(dialog).contains("VMark " + MainWindowBase.version + ", Trial edition"));
		// Index 0 is the name field and index 1 the serial.
		List<JTextField> fields = App.call(() -> App.findAll(dialog, JTextField.class, f -> true));
		JButton activate = App.find(dialog, JButton.class, b -> Messages.get(MessageKey.ACTIVATE).equals(b.getText()));

		// With the form empty, the dialog itself reports the missing name; once a name is set, it
		// reports the missing serial.
		MainWindowTest.click(activate);
		assertTrue(labels(dialog).contains(Messages.get(MessageKey.ACTIVATION_NAME_MISSING)), "the dialog's own check");
		App.run(() -> fields.get(0).setText("Jane Doe"));
		MainWindowTest.click(activate);
		assertTrue(labels(dialog).contains(Messages.get(MessageKey.ACTIVATION_SERIAL_MISSING)));
		// Neither incomplete submit reached the server.
		assertFalse(requests.contains("POST /activate"), "nothing was sent for an incomplete form");

		App.run(() -> fields.get(1).setText("VMK-1234-5678"));
		MainWindowTest.click(activate);
		// With both fields filled, the request is sent and the server refuses it.
		App.waitUntil(() -> requests.contains("POST /activate"), 10000);
		assertTrue(labels(dialog).contains(Messages.get(MessageKey.ACTIVATION_REFUSED)));
		App.screenshot("licence-activation-refused");
		assertTrial();

		MainWindowTest.key(KeyEvent.VK_ESCAPE);
		MainWindowTest.waitClosed();
	}

	@Test
	@Order(3)
	void unreachableLicenceServerIsToldAndTheTrialStays() throws Exception
	{
		// A port that was free and has been released, so nothing listens there and the connection
		// fails.
		int port;
		try (var socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		System.setProperty(FontLicense.SERVER_PROPERTY, "http://127.0.0.1:" + port + "/");
		try
		{
			MainWindowTest.click(MainWindowTest.button(Messages.get(MessageKey.ACTIVATE)));
			Container dialog = App.call(() -> (Container) App.frame().getGlassPane());
			List<JTextField> fields = App.call(() -> App.findAll(dialog, JTextField.class, f -> true));
			App.run(() -> {
				fields.get(0).setText("Jane Doe");
				fields.get(1).setText("VMK-1234-5678");
			});
			MainWindowTest.click(App.find(dialog, JButton.class, b -> Messages.get(MessageKey.ACTIVATE).equals(b.getText())));
			assertTrue(labels(dialog).contains(Messages.get(MessageKey.ACTIVATION_UNREACHABLE)));
			assertTrial();
			MainWindowTest.click(App.find(dialog, JButton.class, b -> Messages.get(MessageKey.CANCEL).equals(b.getText())));
			MainWindowTest.waitClosed();
		}
		finally
		{
			// Restores the working server address for the later tests, even when an assertion
			// failed.
			System.setProperty(FontLicense.SERVER_PROPERTY, address);
		}
	}

	@Test
	@Order(4)
	void buyOpensTheStorePageAndTheTrialStays() throws Exception
	{
		MainWindowTest.click(MainWindowTest.button(Messages.get(MessageKey.BUY)));
		// no browser on this machine: the program tells the store page's address instead
		MainWindowTest.waitShown();
		// Exactly one text area shows the store address: the base address followed by buy.
		assertTrue(App.call(() -> App.findAll((Container) App.frame().getGlassPane(), javax.swing.JTextArea.class,
				t -> t.getText().contains(address + "buy")).size() == 1));
		App.screenshot("licence-buy");
		// Enter closes the message.
		MainWindowTest.key(KeyEvent.VK_ENTER);
		MainWindowTest.waitClosed();
		assertTrial();
	}

	@Test
	@Order(5)
	void premiumTemplateAndLockedFontAskToUpgrade() throws Exception
	{
		// A 640×480 picture, which the output run test processes later as well.
		String picture = MainWindowTest.picture(dir.resolve("in/a.jpg"), 640, 480);
		App.run(() -> model.addPaths(List.of(picture)));
		// Moves on to the editor page.
		MainWindowTest.click(MainWindowTest.headerButton(Messages.get(MessageKey.NEXT_STEP)));

		// templates.txt: the fourth template needs edition 2
		clickTemplate(3);
		MainWindowTest.waitShown();
		assertTrue(App.call(() -> App.findAll((Container) App.frame().getGlassPane(), javax.swing.JTextArea.class,
				t -> t.getText().equals("This template is part of the Lite edition. Would you like to upgrade?")).size() == 1));
		App.screenshot("licence-upgrade-template");
		JButton no = MainWindowTest.button(Messages.get(MessageKey.UPGRADE_DIALOG_NO));
		// pressed through invokeAndWait, where a hang was once reported
		SwingUtilities.invokeAndWait(no::doClick);
		MainWindowTest.waitClosed();
		// No text items in the model means the template was not applied.
		assertEquals(List.of(), OpenFilesTest.texts(model), "the template was not applied");

		// the font "Abel" (edition 2) in the text item's font chooser
		MainWindowTest.click(MainWindowTest.button(Messages.get(MessageKey.EDITOR_ADD_TEXT)));
		// The new text item is the model's first item, since the template added nothing.
		TextWatermarkItem text = App.call(() -> (TextWatermarkItem) model.getItems().get(0));
		String family = App.call(() -> text.getFont().getName());
		JButton change = App.call(() -> App.findAll(App.frame().getRootPane(), JButton.class,
				b -> Messages.get(MessageKey.CHANGE).equals(b.getText()) && b.isShowing()).get(0));
		MainWindowTest.click(change);
		FontThumbCell fonts = App.find(App.frame().getRootPane(), FontThumbCell.class, c -> c.isShowing());
		// Scrolls to the top before the cell bounds are read.
		App.run(() -> fonts.scrollBar.setValue(0));
		App.idle();
		// Index of the locked family, -1 when no cell has that name.
		int abel = App.call(() -> {
			for (int i = 0; i < fonts.items.size(); i++)
				if (((FontDescriptor) fonts.items.getItem(i).getValue()).getName().equals("Abel"))
					return i;
			return -1;
		});
		var cell = App.call(() -> fonts.getLayout().getCellBounds(abel));
		MainWindowTest.click(fonts, new Point((int) cell.getCenterX(), (int) cell.getCenterY()));
		MainWindowTest.waitShown();
		assertTrue(App.call(() -> App.findAll((Container) App.frame().getGlassPane(), javax.swing.JTextArea.class,
				t -> t.getText().equals("This font is part of the Lite edition. Would you like to upgrade?")).size() == 1));
		App.screenshot("licence-upgrade-font");
		// the dialog is shown the second time: Esc still presses "No, thanks"
		MainWindowTest.key(KeyEvent.VK_ESCAPE);
		MainWindowTest.waitClosed();
		// The item keeps its earlier family.
		assertEquals(family, App.call(() -> text.getFont().getName()), "the font was not taken");
		assertTrial();
	}

	@Test
	@Order(7)
	void everyOutputOfARunCarriesTheTrialNotice() throws Exception
	{
		// a.jpg is the picture added in the upgrade test. b.png is a 360×640 portrait added now,
		// so both orientations are checked.
		var sources = List.of(dir.resolve("in/a.jpg"), Path.of(MainWindowTest.picture(dir.resolve("in/b.png"), 360, 640)));
		App.run(() -> model.addPaths(List.of(sources.get(1).toString())));
		MainWindowTest.click(MainWindowTest.headerButton(Messages.get(MessageKey.NEXT_STEP)));
		var out = Files.createDirectories(dir.resolve("out"));
		// The outputs keep their source names in this folder.
		App.run(() -> model.settings.setOutputFolder(out.toString()));
		MainWindowTest.click(MainWindowTest.headerButton(Messages.get(MessageKey.WATERMARK)));
		// Waits up to 60 s until the current layer is an ItemOwner.
		App.waitUntil(() -> App.call(() -> App.frame().getLayers().getCurrent()) instanceof ItemOwner, 60000);
		App.screenshot("licence-run-results");
		for (Path source : sources)
		{
			BufferedImage in = ImageIO.read(source.toFile()), result = ImageIO.read(out.resolve(source.getFileName()).toFile());
			// Saves each result under target/screenshots for inspection.
			ImageIO.write(result, "png", new java.io.File("target/screenshots/licence-output-" + source.getFileName() + ".png"));
			// The notice's line height is a fortieth of the picture height for landscape or square
			// pictures and an eightieth for portrait: 640×480 gives 12, and 360×640 gives 8.
			int w = in.getWidth(), h = in.getHeight(), line = w >= h ? h / 40 : h / 80;
			// the notice: a dark box with light text, one line high at the bottom centre; the bottom corners stay as they were
			assertTrue(darker(in, result, w * 3 / 8, h - line - 2, w * 5 / 8, h - 3) > 0.5, source + ": dark box at the bottom");
			assertTrue(lighter(in, result, w * 3 / 8, h - line - 2, w * 5 / 8, h - 3) > 0.02, source + ": text in it");
			// In the same rows, the first and last tenth of the width must hardly change: at most
			// 2% of pixels darker.
			assertEquals(0, darker(in, result, 0, h - line - 2, w / 10, h - 3), 0.02, source + ": bottom left untouched");
			assertEquals(0, darker(in, result, w - w / 10, h - line - 2, w, h - 3), 0.02, source + ": bottom right untouched");
		}
		assertTrial();
	}

	// ---- helpers ----

	static void assertTrial()
	{
		// Trial mode and the trial title, with exactly the Buy and Activate buttons, in that
		// order, on contentPanel. Every child of the bar is cast to JButton.
		assertEquals(FontLicense.TRIAL, FontLicense.getMode());
		assertEquals("VMark " + MainWindowBase.version + " - Trial", App.call(() -> App.frame().getTitle()));
		assertEquals(List.of("Buy", "Activate"), App.call(() -> {
			var bar = App.frame().contentPanel;
			var texts = new ArrayList<String>();
			for (var c : bar.getComponents())
				texts.add(((JButton) c).getText());
			return texts;
		}));
	}

	static List<String> labels(Container root)
	{
		// The text of each label under root, in the order findAll returns them.
		return App.call(() -> App.findAll(root, JLabel.class, l -> true).stream().map(JLabel::getText).toList());
	}

	/** Opens the template chooser and clicks the template with the mouse. */
	static void clickTemplate(int index) throws Exception
	{
		// Opens the chooser, then clicks the template at index at the centre of its cell.
		MainWindowTest.click(MainWindowTest.button(Messages.get(MessageKey.EDITOR_TEMPLATES)));
		TemplateChooser chooser = App.find(App.frame().getRootPane(), TemplateChooser.class, c -> c.isShowing());
		VirtualScrollPanel<?> list = App.find(chooser, VirtualScrollPanel.class, c -> true);
		var cell = App.call(() -> list.getLayout().getCellBounds(index));
		MainWindowTest.click(list, new Point((int) cell.getCenterX(), (int) cell.getCenterY()));
	}

	/** Share of the pixels in the box that the run made clearly darker. */
	static double darker(BufferedImage before, BufferedImage after, int x0, int y0, int x1, int y1)
	{
		// A pixel counts when its brightness fell by more than 40.
		return share(before, after, x0, y0, x1, y1, -40);
	}

	/** Share of the pixels in the box that the run made clearly lighter. */
	static double lighter(BufferedImage before, BufferedImage after, int x0, int y0, int x1, int y1)
	{
		// A pixel counts when its brightness rose by more than 40.
		return share(before, after, x0, y0, x1, y1, 40);
	}

	static double share(BufferedImage before, BufferedImage after, int x0, int y0, int x1, int y1, int change)
	{
		// Counts the pixels in the half-open box [x0, x1) × [y0, y1) whose brightness change
		// passes the threshold. A negative threshold asks for a fall beyond it, a positive one for
		// a rise. total counts every pixel, so an empty box gives 0 / 0.0, which is NaN.
		int count = 0, total = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++, total++)
			{
				int d = brightness(after.getRGB(x, y)) - brightness(before.getRGB(x, y));
				if (change < 0 ? d < change : d > change)
					count++;
			}
		return count / (double) total;
	}

	static int brightness(int rgb)
	{
		// The mean of the red, green and blue bytes, with alpha ignored: 0xFF8040 gives (255 + 128
		// + 64) / 3 = 149.
		return ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3;
	}
}

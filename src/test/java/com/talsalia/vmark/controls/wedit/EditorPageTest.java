/*
 * Runs the whole program once with App.start and tests the watermark editor by moving the real
 * pointer and pressing real keys through a Robot. The tests run in a fixed order and share the
 * frame, model, editor and Robot set up once in startOnEditorPage. Before each test the editor
 * returns to the first picture, and each test installs its own items with template. The helpers
 * move between three coordinate spaces: picture pixels (surface), editor pixels (viewBounds, view)
 * and screen points (screen). Results are read from screenshots by finding light pixels (bright)
 * or pixels near a colour (has).
 */
package com.talsalia.vmark.controls.wedit;

import static org.junit.jupiter.api.Assertions.*;

import com.talsalia.vmark.App;
import com.talsalia.vmark.MainFrame;
import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.Messages;
import com.talsalia.vmark.imaging.ImageLoader;
import com.talsalia.vmark.watermark.BatchFixture;
import com.talsalia.vmark.watermark.ImageWatermarker;
import com.talsalia.vmark.watermark.WatermarkManager;
import com.talsalia.vmark.watermark.WatermarkParser;
import com.talsalia.vmark.watermark.items.GroupedWatermarkItem;
import com.talsalia.vmark.watermark.items.TileIterator;
import com.talsalia.vmark.watermark.items.WatermarkItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The editor page (G3) driven from the program's start with the real mouse and keyboard (Robot, Xvfb):
 * two 1200x800 pictures, a template set as the template chooser sets it, then clicks, drags and keys
 * on the canvas. Screenshots go to target/screenshots/editor-*.png.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EditorPageTest
{
	/**
	 * Backgrounds of the two pictures; the first is checked through a screenshot pixel.
	 */
	static final Color FIRST = new Color(0x1E3250), SECOND = new Color(0x1E4628);
	/**
	 * Set once in startOnEditorPage and shared by every test, in their fixed order.
	 */
	static File folder, first, second;
	static MainFrame frame;
	static WatermarkManager watermark;
	static WatermarkEdit edit;
	static Robot robot;

	@BeforeAll
	static void startOnEditorPage() throws Exception
	{
		folder = Files.createTempDirectory("editor").toFile();
		first = picture("first.png", FIRST);
		second = picture("second.png", SECOND);
		// The model is taken only after the program has started.
		frame = App.start(); // as a returning user: the first-run hints were dismissed before
		watermark = App.model();
		robot = new Robot();
		// Adds 15 ms after each Robot event so the display keeps pace with the input.
		robot.setAutoDelay(15);
		App.run(() -> watermark.addPaths(List.of(first.getPath(), second.getPath())));
		App.idle();
		// Moves on to the editor page, then waits up to 10 s for exactly one showing editor. It
		// must hold the pictures and have a positive view scale, which means it has been laid out.
		click(button(Messages.get(MessageKey.NEXT_STEP)));
		App.waitUntil(() -> App.call(() -> App.findAll(frame, WatermarkEdit.class,
				e -> e.isShowing() && !e.getModel().isEmpty() && e.getLayout().getViewScale() > 0).size() == 1), 10000);
		edit = App.find(frame, WatermarkEdit.class, c -> c.isShowing());
	}

	@BeforeEach
	void firstPictureAndNoMouse() throws Exception
	{
		// Parks the pointer at the screen's corner so a hover left over from the last test cannot
		// affect this one.
		robot.mouseMove(0, 0);
		JButton previous = button(Messages.get(MessageKey.EDITOR_PREVIOUS_PICTURE));
		// The button is enabled only away from the first picture; with two pictures, one click
		// gets back.
		if (App.call(previous::isEnabled))
			click(previous);
		App.waitUntil(() -> App.call(() -> edit.getModel().getImage().equals(first.getPath())), 5000);
	}

	@Test
	@Order(1)
	void showsFirstPictureScaledToFitWithItemsAsTheBatchDrawsThem() throws Exception
	{
		WatermarkItem plain = text(-300, -200, "ALPHA", 3);
		WatermarkItem turned = text(250, 150, "TURNED", 3);
		App.run(() -> turned.setRotationDegrees(30));
		template(plain, turned);

		Rectangle image = App.call(() -> edit.getLayout().getImageRect());
		Rectangle area = App.call(() -> edit.getLayout().getEditorRect());
		// scaled to fit: the picture's proportions, as wide as the area, centred in its height
		assertEquals(area.width, image.width);
		// For example, an 1100 px wide area gives an image 1100x733, a ratio of about 0.667, with
		// a view scale of 1100/1200, about 0.917.
		assertEquals(800.0 / 1200, image.height / (double) image.width, 0.01);
		assertEquals(area.getCenterY(), image.getCenterY(), 1);
		double scale = App.call(() -> edit.getLayout().getViewScale());
		assertEquals(image.width / 1200.0, scale, 0.001);

		BufferedImage shot = view(App.screenshot("editor-first-picture"));
		// Samples 5 px inside the picture's top-left corner, allowing 12 per colour channel.
		assertColor(FIRST, shot.getRGB(image.x + 5, image.y + 5), 12);
		// the batch's own drawing of the first picture, brought to the editor's scale
		BufferedImage batch = ImageIO.read(first);
		// The batch draws on the full 1200x800 picture; small then shrinks it to the editor's
		// image size so both drawings share one scale.
		ImageWatermarker.watermarkImage(batch, ImageLoader.readPhotoInfo(first.getPath()), watermark.getItemsForFirstImage(),
				watermark.settings.getAutoScale(), false);
		BufferedImage small = new BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB);
		small.createGraphics().drawImage(batch, 0, 0, image.width, image.height, null);
		for (WatermarkItem item : List.of(plain, turned))
		{
			// Widens the item's control by 12 px on each side so its whole drawing falls inside
			// the search area.
			Rectangle around = viewBounds(item);
			around.grow(12, 12);
			Rectangle onScreen = bright(shot, around);
			// Moves the area from editor to image-relative coordinates for small, and the found
			// bounds back again for comparison.
			around.translate(-image.x, -image.y);
			Rectangle drawn = bright(small, around);
			drawn.translate(image.x, image.y);
			assertFalse(onScreen.isEmpty(), "item drawn in the editor");
			// The editor's and the batch's drawings may differ by 2 px in position and 3 px in
			// size.
			assertTrue(Math.abs(onScreen.x - drawn.x) <= 2 && Math.abs(onScreen.y - drawn.y) <= 2
					&& Math.abs(onScreen.width - drawn.width) <= 3 && Math.abs(onScreen.height - drawn.height) <= 3,
					onScreen + " on screen, batch " + drawn);
		}
	}

	@Test
	@Order(2)
	void clickSelectsAnItemAndClickOnEmptySpaceClearsTheSelection() throws Exception
	{
		WatermarkItem alpha = text(-300, -200, "ALPHA", 3), beta = text(250, 150, "BETA", 3);
		template(alpha, beta);
		WatermarkItemPanel panel = EditorLookup.findPanel(edit);

		click(centre(alpha));
		assertSame(alpha, selected());
		assertSame(alpha, App.call(panel::getEditedItem));
		assertNotNull(App.find(panel, JTextField.class, f -> f.isShowing() && "ALPHA".equals(f.getText())), "the text item's options");
		Rectangle box = viewBounds(alpha);
		BufferedImage shot = view(App.screenshot("editor-selected"));
		// Looks for the selection colour in a 4 px strip just left of the item's control.
		assertTrue(has(shot, new Rectangle(box.x - 4, box.y, 4, box.height), SELECTION), "selection box");

		click(centre(beta));
		assertSame(beta, selected());

		Rectangle image = App.call(() -> edit.getLayout().getImageRect());
		// Clicks 20 px inside the picture's bottom-left corner, away from both items.
		click(screen(image.x + 20, image.getMaxY() - 20));
		assertNull(selected());
		assertNull(App.call(panel::getEditedItem));
		shot = view(App.screenshot("editor-cleared"));
		box = viewBounds(beta);
		assertFalse(has(shot, new Rectangle(box.x - 4, box.y, 4, box.height), SELECTION), "no selection box");
	}

	@Test
	@Order(3)
	void dragMovesAndSnapsToThePictureAndOtherItemsShowingGuidesButNotWithCtrl() throws Exception
	{
		WatermarkItem alpha = text(-300, -200, "ALPHA", 3), beta = text(250, 150, "BETA", 3);
		template(alpha, beta);
		double s = App.call(() -> edit.getLayout().getViewScale());
		Dimension size = size();
		Rectangle image = App.call(() -> edit.getLayout().getImageRect());

		// right and top edges of the picture: released 3 view pixels short of them
		Rectangle2D.Double a = surface(alpha);
		// The offsets are the distances to the right and top edges in view pixels, released 3
		// short. For example, with s 0.8, width 1200 and maxX 1000 the move is 200*0.8-3 = 157 px.
		// The button stays pressed so the guides can be checked during the drag.
		drag(centre(alpha), (int) Math.round((size.width - a.getMaxX()) * s) - 3, (int) Math.round(-a.y * s) + 3, true);
		assertEquals(2, App.call(() -> edit.getGuidePainters().size()), "a guide for each edge");
		BufferedImage shot = view(App.screenshot("editor-snap-edges"));
		assertTrue(has(shot, new Rectangle(image.x + image.width - 1, image.y + image.height / 2, 1, 40), GUIDE), "right edge guide");
		assertTrue(has(shot, new Rectangle(image.x + 5, image.y, 40, 1), GUIDE), "top edge guide");
		release();
		a = surface(alpha);
		// After release the item is snapped exactly onto both edges.
		assertEquals(size.width, a.getMaxX(), 0.01);
		assertEquals(0, a.y, 0.01);
		assertNull(App.call(edit::getGuidePainters), "guides gone after the drag");

		// centre of the picture across, top of the other item down
		Rectangle2D.Double b = surface(beta);
		// Stops 3 view px past the centre across and 3 px short of BETA's top, then releases.
		drag(centre(alpha), (int) Math.round((size.width / 2.0 - a.getCenterX()) * s) + 3, (int) Math.round((b.y - a.y) * s) - 3, false);
		a = surface(alpha);
		assertEquals(size.width / 2.0, a.getCenterX(), 0.01);
		assertEquals(b.y, a.y, 0.01);

		// the same kind of move with Ctrl held: no snapping to the left edge
		robot.keyPress(KeyEvent.VK_CONTROL);
		drag(centre(alpha), (int) Math.round(-a.x * s) + 3, 0, true);
		assertNull(App.call(edit::getGuidePainters));
		release();
		robot.keyRelease(KeyEvent.VK_CONTROL);
		// Without the snap the item stays 3 view px, i.e. 3/s picture px, from the left edge, give
		// or take one view pixel.
		assertEquals(3 / s, surface(alpha).x, 1 / s + 0.01);
	}

	@Test
	@Order(4)
	void arrowKeysNudgeTheSelectedItemAndDeleteRemovesIt() throws Exception
	{
		WatermarkItem alpha = text(-300, -200, "ALPHA", 3), beta = text(250, 150, "BETA", 3);
		template(alpha, beta);
		click(centre(alpha));
		Rectangle2D.Double before = surface(alpha);
		for (int code : new int[] { KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN })
			key(code);
		Rectangle2D.Double after = surface(alpha);
		// Each arrow press moves the item by one picture pixel.
		assertEquals(before.x + 3, after.x, 0.01);
		assertEquals(before.y + 2, after.y, 0.01);

		key(KeyEvent.VK_DELETE);
		App.idle();
		assertEquals(List.of(beta), App.call(() -> List.copyOf(watermark.getItems())));
		assertNull(selected());
		assertNull(App.call(() -> edit.getItemView(alpha)));
		App.screenshot("editor-deleted");
	}

	@Test
	@Order(5)
	void distanceHintAppearsWhenTheItemMovesAndFades() throws Exception
	{
		WatermarkItem alpha = text(-300, -100, "ALPHA", 3);
		template(alpha);
		click(centre(alpha));
		Rectangle box = viewBounds(alpha);
		// An area 88 px high that ends 2 px above the item, 40 px wider on each side.
		Rectangle above = new Rectangle(box.x - 40, box.y - 90, box.width + 80, 88);
		assertTrue(bright(view(App.screenshot("editor-hint-before")), above).isEmpty());

		// the hint stays 1.5 s after the nudge, but key()'s settle can take longer (Robot.waitForIdle never finds
		// the event thread idle while the animation timer ticks): look from the key on, within those 1.5 s
		robot.keyPress(KeyEvent.VK_LEFT);
		robot.keyRelease(KeyEvent.VK_LEFT);
		long end = System.currentTimeMillis() + 1500;
		BufferedImage shown = capture("editor-hint-shown");
		// Screenshots repeatedly until light pixels appear or the 1.5 s are over.
		while (bright(shown, above).isEmpty() && System.currentTimeMillis() < end)
			shown = capture("editor-hint-shown");
		assertFalse(bright(shown, above).isEmpty(), "distance hint above the item");
		// Then waits up to 5 s for the area to turn dark again.
		App.waitUntil(() -> bright(capture(null), above).isEmpty(), 5000);
		assertTrue(bright(view(App.screenshot("editor-hint-faded")), above).isEmpty(), "hint faded, nothing left of it");
	}

	@Test
	@Order(6)
	void aTileIsPickedUpWhereClickedAndAGroupMemberMovesAloneUntilTheGroupIsSelected() throws Exception
	{
		WatermarkItem tiled = text(-300, -200, "TILE", 2);
		App.run(() -> tiled.setTiled(true));
		template(tiled);
		double s = App.call(() -> edit.getLayout().getViewScale());
		Rectangle image = App.call(() -> edit.getLayout().getImageRect());
		Rectangle2D.Double item = surface(tiled);
		// the tiles as the item paints them: the one down and right of the item, and the row above the picture
		Dimension size = size();
		TileIterator tiles = App.call(() -> new TileIterator(tiled, tiled.getBounds(size), size, null));
		Rectangle2D.Double top = tiles.next(), tile = null;
		// Takes the first tile more than 1 px right of and below the item's own place.
		while (tile == null)
		{
			Rectangle2D.Double t = tiles.next();
			if (t.x > item.x + 1 && t.y > item.y + 1)
				tile = t;
		}
		App.screenshot("editor-tiles");

		// outside the picture there is no tile to pick up
		click(screen(image.x + (item.getCenterX() * s), image.y + (top.y - tiles.tileHeight + top.height / 2) * s));
		assertNull(selected());
		// Compared exactly: the item has not moved.
		assertEquals(item, surface(tiled));

		// A click on a tile's centre selects the item and moves it onto that tile, within 0.5 px.
		click(screen(image.x + tile.getCenterX() * s, image.y + tile.getCenterY() * s));
		assertSame(tiled, selected());
		assertEquals(tile.x, surface(tiled).x, 0.5);
		assertEquals(tile.y, surface(tiled).y, 0.5);

		// A group of two bold text items, LOWER 100 units below UPPER.
		WatermarkItem group = App.call(() -> new WatermarkParser("[g:[t:0;0;UPPER;b;2] [t:0;100;LOWER;b;2]]")
				.apply(ImageLoader.readPhotoInfo(first.getPath()))[0]);
		WatermarkItem upper = ((GroupedWatermarkItem) group).items[0], lower = ((GroupedWatermarkItem) group).items[1];
		template(group);
		// first click: the member; a drag moves it within the group
		click(centre(upper));
		assertSame(upper, selected());
		Rectangle2D.Double u = surface(upper), l = surface(lower);
		// 40 view px are 40/s picture px; the other member must not move at all.
		drag(centre(upper), -40, 0, false);
		assertEquals(u.x - 40 / s, surface(upper).x, 1 / s);
		assertEquals(l, surface(lower));
		// a click on the selected member selects its group; a drag moves the whole group
		click(centre(upper));
		assertSame(group, selected());
		u = surface(upper);
		drag(centre(upper), 0, 30, false);
		assertEquals(u.y + 30 / s, surface(upper).y, 1 / s);
		assertEquals(l.y + 30 / s, surface(lower).y, 1 / s);
		App.screenshot("editor-group-selected");
		// the next click goes back to the member; Delete removes the whole group
		click(centre(upper));
		assertSame(upper, selected());
		key(KeyEvent.VK_DELETE);
		App.idle();
		assertTrue(App.call(() -> watermark.getItems().isEmpty()));
	}

	@Test
	@Order(7)
	void aMoveOnAnotherPictureStaysWithThatPictureAndTheBatchUsesIt() throws Exception
	{
		WatermarkItem alpha = text(-300, -200, "ALPHA", 3), beta = text(250, 150, "BETA", 3);
		template(alpha, beta);
		double s = App.call(() -> edit.getLayout().getViewScale());
		Rectangle2D.Double kept = surface(alpha), betaKept = surface(beta);
		Rectangle onFirst = viewBounds(alpha);

		click(button(Messages.get(MessageKey.EDITOR_NEXT_PICTURE)));
		// On the second picture the editor shows copies of the template's items, not the same
		// objects.
		App.waitUntil(() -> App.call(() -> edit.getModel().getImage().equals(second.getPath())), 5000);
		WatermarkItem copy = App.call(() -> edit.getModel().getItems().get(0));
		assertNotSame(alpha, copy);
		drag(centre(copy), 60, 40, false);
		App.screenshot("editor-second-picture-moved");
		Rectangle2D.Double moved = surface(copy);
		assertEquals(kept.x + 60 / s, moved.x, 1 / s);
		assertEquals(kept.y + 40 / s, moved.y, 1 / s);
		assertEquals(kept, surface(alpha), "the template keeps its place");
		// The move on the second picture is recorded for it in the model.
		assertTrue(App.call(() -> watermark.hasPairs(second.getPath())));

		click(button(Messages.get(MessageKey.EDITOR_PREVIOUS_PICTURE)));
		assertEquals(onFirst, viewBounds(alpha), "the first picture shows the template's place");
		click(button(Messages.get(MessageKey.EDITOR_NEXT_PICTURE)));
		assertEquals(moved, surface(App.call(() -> edit.getModel().getItems().get(0))), "the second picture keeps its move");
		// the other item, unchanged so far, moves on this picture only as well
		drag(centre(App.call(() -> edit.getModel().getItems().get(1))), -50, 0, false);
		assertEquals(betaKept, surface(beta));

		// the batch: the item sits 60/s, 40/s pixels further on the second output than on the first
		File out = new File(folder, "out");
		out.mkdirs();
		App.run(() -> {
			watermark.settings.setOutputFolder(out.getPath());
			// Runs the batch with one worker into the output folder.
			watermark.startWorkers(1);
		});
		// Waits up to 60 s for both outputs and for the work to stop.
		App.waitUntil(() -> out.list().length == 2 && !App.call(watermark::isWorking), 60000);
		Rectangle[] marks = new Rectangle[2];
		for (File written : out.listFiles())
			marks[written.getName().startsWith("first") ? 0 : 1] = bright(ImageIO.read(written), new Rectangle(0, 0, 1200, 600));
		// 60 view px are 60/s picture px; the tolerance is 2 view px.
		assertEquals(60 / s, marks[1].x - marks[0].x, 2 / s);
		assertEquals(40 / s, marks[1].y - marks[0].y, 2 / s);
	}

	@Test
	@Order(8)
	void removeAllEmptiesTheTemplate() throws Exception
	{
		template(text(-300, -200, "ALPHA", 3), text(250, 150, "BETA", 3));
		WatermarkItemPanel panel = EditorLookup.findPanel(edit);
		String removeAll = Messages.get(MessageKey.EDIT_TEMPLATE_REMOVE_ALL);
		// Finds the showing Remove all button by its text.
		JButton button = App.find(panel, JButton.class, b -> b.isShowing() && removeAll.equals(b.getText()));
		assertNotNull(button, "Remove all offered while nothing is selected");
		App.screenshot("editor-remove-all-offered");
		click(button);
		assertTrue(App.call(() -> watermark.getItems().isEmpty()));
		assertTrue(App.call(() -> edit.getItems().isEmpty()));
		// Once the template is empty, the button is no longer shown.
		assertNull(App.find(panel, JButton.class, b -> b.isShowing() && removeAll.equals(b.getText())));
		App.screenshot("editor-removed-all");
	}

	// ---------------------------------------------------------------------------------------------------

	static File picture(String name, Color color) throws Exception
	{
		// A 1200x800 picture filled with the colour.
		return BatchFixture.picture(new File(folder, name).toPath(), 1200, 800, color).toFile();
	}

	/** A bold text item as a template spec places it: offset from the picture's centre, in 1/1000 of its shorter side. */
	static WatermarkItem text(int x, int y, String text, double scale)
	{
		// For example text(-300, -200, "ALPHA", 3) builds "[t:-300;-200;ALPHA;b;3.0]", since the
		// double prints with a decimal. The spec is applied to the first picture's photo info.
		return App.call(() -> new WatermarkParser("[t:" + x + ";" + y + ";" + text + ";b;" + scale + "]")
				.apply(ImageLoader.readPhotoInfo(first.getPath()))[0]);
	}

	static void template(WatermarkItem... items) throws Exception
	{
		// setItems ignores items equal to the ones in place
		App.run(() -> {
			// Emptying first ensures the new items replace equal ones left by the previous test.
			watermark.setItems();
			watermark.setItems(items);
		});
		App.idle();
	}

	static final Color SELECTION = new Color(0xE67035), GUIDE = new Color(0xE67035);

	static WatermarkItem selected()
	{
		return App.call(() -> edit.getModel().getSelectedItem());
	}

	/** Whether a pixel near the colour lies within the area. */
	static boolean has(BufferedImage image, Rectangle area, Color color)
	{
		for (int y = Math.max(0, area.y); y < Math.min(image.getHeight(), area.y + area.height); y++)
			for (int x = Math.max(0, area.x); x < Math.min(image.getWidth(), area.x + area.width); x++)
			{
				Color c = new Color(image.getRGB(x, y));
				// Near means the three channel differences add up to less than 60.
				if (Math.abs(c.getRed() - color.getRed()) + Math.abs(c.getGreen() - color.getGreen()) + Math.abs(c.getBlue() - color.getBlue()) < 60)
					return true;
			}
		return false;
	}

	static Dimension size()
	{
		return App.call(() -> edit.getModel().getImageSize());
	}

	/** Picture coordinates of an item. */
	static Rectangle2D.Double surface(WatermarkItem item)
	{
		return App.call(() -> item.getSurfaceBounds(edit.getModel().getImageSize()));
	}

	/** Editor coordinates of an item's control. */
	static Rectangle viewBounds(WatermarkItem item)
	{
		return App.call(() -> edit.getItemView(item).getBounds());
	}

	static Point screen(double x, double y)
	{
		return App.call(() -> {
			// Rounds to the nearest editor pixel before converting to screen coordinates.
			Point p = new Point((int) Math.round(x), (int) Math.round(y));
			SwingUtilities.convertPointToScreen(p, edit);
			return p;
		});
	}

	static Point centre(WatermarkItem item)
	{
		Rectangle r = viewBounds(item);
		return screen(r.getCenterX(), r.getCenterY());
	}

	static void click(Point p) throws Exception
	{
		robot.mouseMove(p.x, p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Waits until the event thread has handled the click.
		App.idle();
	}

	static void click(AbstractButton button) throws Exception
	{
		click(App.call(() -> {
			// The button's centre, converted to screen coordinates.
			Point p = new Point(button.getWidth() / 2, button.getHeight() / 2);
			SwingUtilities.convertPointToScreen(p, button);
			return p;
		}));
	}

	/** Presses at p, moves by (dx, dy) in small steps and, unless told to hold, releases. */
	static void drag(Point p, int dx, int dy, boolean hold) throws Exception
	{
		robot.mouseMove(p.x, p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// One step per 4 px of the longer axis, at least one. For example dx 157 and dy -40 give
		// 39 steps, and the last step lands exactly on p plus the offset.
		int steps = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)) / 4);
		for (int i = 1; i <= steps; i++)
			robot.mouseMove(p.x + dx * i / steps, p.y + dy * i / steps);
		if (!hold)
			release();
		else
			settle();
	}

	static void release() throws Exception
	{
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		settle();
	}

	static void key(int code) throws Exception
	{
		robot.keyPress(code);
		robot.keyRelease(code);
		settle();
	}

	/** Lets the events of the display reach the event thread and get handled there. */
	static void settle() throws Exception
	{
		// A second wait after the pause covers events posted during the 150 ms.
		robot.waitForIdle();
		Thread.sleep(150);
		robot.waitForIdle();
	}

	static JButton button(String text)
	{
		// Only a showing button whose text matches exactly.
		return App.find(frame, JButton.class, b -> text.equals(b.getText()) && b.isShowing());
	}

	/** The editor's part of the screen at once (App.screenshot waits for animations first), saved if named. */
	static BufferedImage capture(String name)
	{
		Rectangle bounds = App.call(frame::getBounds);
		// Captures the frame's area at once; the raw window shot is saved only when a name is
		// given.
		BufferedImage shot = robot.createScreenCapture(bounds);
		try
		{
			if (name != null)
				ImageIO.write(shot, "png", new File("target/screenshots", name + ".png"));
		}
		catch (java.io.IOException e)
		{
			// capture throws no checked exception, so it can be called inside the waitUntil
			// condition.
			throw new java.io.UncheckedIOException(e);
		}
		// The returned image comes from App.capture of the same bounds, cut down to the editor.
		return view(App.capture(bounds));
	}

	/** The editor's part of a screenshot of the window, in editor coordinates. */
	static BufferedImage view(BufferedImage shot)
	{
		// The editor's top-left corner within the frame, where the subimage starts.
		Point at = App.call(() -> SwingUtilities.convertPoint(edit, 0, 0, frame));
		return shot.getSubimage(at.x, at.y, App.call(edit::getWidth), App.call(edit::getHeight));
	}

	/** Bounds of the light pixels (the white items) within the area. */
	static Rectangle bright(BufferedImage image, Rectangle area)
	{
		Rectangle found = null;
		for (int y = Math.max(0, area.y); y < Math.min(image.getHeight(), area.y + area.height); y++)
			for (int x = Math.max(0, area.x); x < Math.min(image.getWidth(), area.x + area.width); x++)
			{
				Color c = new Color(image.getRGB(x, y));
				// Light means the channels add up to more than 450, an average above 150.
				if (c.getRed() + c.getGreen() + c.getBlue() > 3 * 150)
				{
					if (found == null)
						found = new Rectangle(x, y, 1, 1);
					else
						found.add(new Rectangle(x, y, 1, 1));
				}
			}
		// An empty Rectangle when nothing is light, so callers can test isEmpty.
		return found == null ? new Rectangle() : found;
	}

	static void assertColor(Color expected, int rgb, int tolerance)
	{
		Color c = new Color(rgb);
		// Each channel may differ from the expected colour by at most the tolerance.
		assertTrue(Math.abs(c.getRed() - expected.getRed()) <= tolerance && Math.abs(c.getGreen() - expected.getGreen()) <= tolerance
				&& Math.abs(c.getBlue() - expected.getBlue()) <= tolerance, "colour " + c + ", expected " + expected);
	}
}

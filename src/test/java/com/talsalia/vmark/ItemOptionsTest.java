/*
 * Drives the options of a selected text item through real key and mouse input, then checks both
 * the item model and the drawn preview. The editor starts once on two 800×600 pictures. Before
 * each test the template is emptied and a text item is added, so every test starts from one newly
 * added, selected item held in item. Component state is read through App.call and changed through
 * App.run. Hud supplies the clicks, drags, key presses and captures. The last two tests set slider
 * values directly, to check the rotation snapping and the size snapping without a pointer.
 */
package com.talsalia.vmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.talsalia.vmark.controls.SimilarItemsButton;
import com.talsalia.vmark.controls.fontthumblist.FontThumbCell;
import com.talsalia.vmark.controls.wedit.SnapLine;
import com.talsalia.vmark.controls.wedit.WatermarkEdit;
import com.talsalia.vmark.watermark.WatermarkManager;
import com.talsalia.vmark.watermark.items.ScaleSlider;
import com.talsalia.vmark.watermark.items.TextWatermarkItem;

/** The options of a selected text item on the editor page (issue 10, G4), driven with the mouse and keyboard. */
class ItemOptionsTest
{
	/**
	 * Static, so the class-wide setup can write the pictures into it. JUnit makes one folder for
	 * all the tests of the class.
	 */
	@TempDir
	static Path dir;
	/**
	 * Shared by every test, since the GUI is started only once.
	 */
	static WatermarkEdit editor;
	static WatermarkManager model;
	/**
	 * The text item the current test works on; it is replaced before each test.
	 */
	TextWatermarkItem item;

	@BeforeAll
	static void start() throws Exception
	{
		// Named pictures give the filename and file-number tags something to resolve. Two of them
		// make the batch numbering read 1-2 in the first test.
		editor = Hud.start(dir, OutputPage.picture(dir.resolve("IMG_0042.png"), 800, 600), OutputPage.picture(dir.resolve("IMG_0043.png"), 800, 600));
		model = App.model();
	}

	/** An empty template, then "Add text": the new item is selected and its options are shown. */
	@BeforeEach
	void addText() throws Exception
	{
		// setItems with no arguments empties the template, so items added by an earlier test do
		// not carry into the next one.
		App.run(() -> model.setItems());
		Hud.click(Hud.button(Messages.get(MessageKey.EDITOR_ADD_TEXT)));
		// Adding text selects the new item, so the selection is the item just made.
		item = (TextWatermarkItem) Hud.selected();
	}

	@Test
	void typingAndEachSymbolChangeTheTextAndThePreviewShowsTheTagsResolved() throws Exception
	{
		// The only text field on show is the selected item's text box.
		JTextField field = App.find(editor, JTextField.class, f -> f.isShowing());
		Hud.click(field);
		// Ctrl+A selects the text the new item already holds, so the typed keys replace it rather
		// than add to it.
		key(KeyEvent.VK_A, KeyEvent.VK_CONTROL);
		// Shift with H types a capital, so the next two keys complete "Hi ".
		key(KeyEvent.VK_H, KeyEvent.VK_SHIFT);
		key(KeyEvent.VK_I, 0);
		key(KeyEvent.VK_SPACE, 0);
		// Waits for the queued key events before the item is read.
		App.idle();
		assertEquals("Hi ", item.getText());

		for (String symbol : List.of("\u00a9", Messages.get(MessageKey.ITEM_HUD_FILENAME), Messages.get(MessageKey.ITEM_HUD_FILENAME_INDEX),
				Messages.get(MessageKey.ITEM_HUD_DATE), Messages.get(MessageKey.ITEM_HUD_YEAR), Messages.get(MessageKey.ITEM_HUD_TIME),
				Messages.get(MessageKey.ITEM_HUD_IMAGE_NUMBER)))
		{
			Hud.click(Hud.button(Messages.get(MessageKey.ITEM_HUD_ADD_SYMBOL)));
			Hud.chooseMenu(symbol);
		}
		assertEquals("Hi \u00a9<filename><filenumber><date><year><time><number>", item.getText());
		// The field and the model hold the same string.
		assertEquals(item.getText(), App.call(field::getText));

		var date = App.call(() -> editor.getModel().getMeta().getDate());
		// Each tag as the test expects it to resolve for the first picture: its name, the digits
		// of that name, the picture date in the default date and time formats, and its four-digit
		// year.
		String resolved = "Hi \u00a9IMG_0042" + "0042" + DateFormat.getDateInstance().format(date) + new SimpleDateFormat("yyyy").format(date)
				+ DateFormat.getTimeInstance().format(date) + "1-2"; // the editor previews the whole batch: numbers 1 to 2
		assertEquals(resolved, App.call(item::getDisplayText));
		App.screenshot("options-text-symbols");
	}

	@Test
	void aFontFamilyAndAStyleChosenInTheFontChooserAreUsed() throws Exception
	{
		// The capture taken before the change, compared with the one taken after the chooser
		// closes.
		var before = Hud.capture(item, 4);
		// The first Change button belongs to the font row; the colour tests use the second.
		Hud.click(Hud.buttons(Messages.get(MessageKey.CHANGE)).get(0));
		FontThumbCell chooser = App.find(editor, FontThumbCell.class, c -> c.isShowing());
		// it opens on the item's family
		var current = App.call(() -> chooser.getLayout().getCellBounds(chooser.items.getSelectedIndex()));
		assertEquals(item.getFont(), App.call(() -> chooser.items.getSelectedItem()));
		assertTrue(current.height > 0 && current.y >= 0 && current.getMaxY() <= App.call(chooser::getHeight), "in view: " + current);
		// Linear search for the family by name; -1 when no cell has that name.
		int serif = App.call(() -> {
			for (int i = 0; i < chooser.items.size(); i++)
				if (chooser.items.getItem(i).getValue().getName().equals("DejaVu Serif"))
					return i;
			return -1;
		});
		Hud.clickCell(chooser, serif);
		// Clicking a cell sets the family at once, before the chooser closes.
		assertEquals("DejaVu Serif", item.getFont().getName());

		// the styles of the family show over its cell: the mouse picks one, a click keeps it
		var cell = App.call(() -> chooser.getLayout().getCellBounds(serif));
		// The styles split the cell's width into equal segments, at most six of them.
		int styles = Math.min(6, item.getFont().getStyles().length);
		// x = cell.x + 1.5 × width / styles is the middle of the second segment. For example, a
		// 240-wide cell with four styles gives cell.x + 90, which lies inside 60 to 120.
		Hud.move(chooser, cell.x + cell.width * 3 / (2 * styles), (int) cell.getCenterY());
		// A second move, one pixel on and still in the same segment, so the chooser sees movement
		// inside the cell.
		Hud.move(chooser, cell.x + cell.width * 3 / (2 * styles) + 1, (int) cell.getCenterY());
		App.idle();
		App.screenshot("options-font-styles");
		// A click at that point takes the second style, which this family names Bold.
		Hud.click(chooser, cell.x + cell.width * 3 / (2 * styles) + 1, (int) cell.getCenterY());
		assertEquals("DejaVu Serif", item.getFont().getName());
		assertEquals("Bold", item.getFont().getStyles()[item.getStyleIndex()].name);

		Hud.click(Hud.button(Messages.get(MessageKey.CLOSE)));
		// Hud.differing must report more than 20 between the captures taken before and after.
		assertTrue(Hud.differing(before, Hud.capture(item, 4)) > 20, "the preview draws the new font");
		App.screenshot("options-font");
	}

	@Test
	void aColourChosenIsUsed() throws Exception
	{
		// get(1) is the colour row's Change button.
		Hud.click(Hud.buttons(Messages.get(MessageKey.CHANGE)).get(1));
		// The first colour chooser on show, looked up by its class.
		var chooser = App.find(editor, ItemSelectionHandler.class, c -> c.isShowing());
		// hue 0 (left) at full saturation (top): red
		Hud.click((java.awt.Component) App.call(() -> chooser.getComponent(0)), 0, 0);
		App.screenshot("options-colour");
		Hud.click(Hud.button(Messages.get(MessageKey.CLOSE)));

		// After the dialog closes, the chooser's value and the item's colour agree.
		assertEquals(App.call(chooser::getColor), item.getColor());
		assertEquals(new Color(255, 0, 0), item.getColor());
		var shown = Hud.capture(item, 0);
		int red = 0;
		// Counts strongly red pixels in the capture: red above 180, with green and blue below 80.
		// This allows for softened edges of the glyphs.
		for (int y = 0; y < shown.getHeight(); y++)
			for (int x = 0; x < shown.getWidth(); x++)
			{
				var c = new Color(shown.getRGB(x, y));
				if (c.getRed() > 180 && c.getGreen() < 80 && c.getBlue() < 80)
					red++;
			}
		assertTrue(red > 30, "the preview draws the text red: " + red);
	}

	@Test
	void opacityRotationSnappingNear45AndSizeChangeTheItem() throws Exception
	{
		// The sliders on show, in component order: opacity, rotation, size. The indices below
		// assume this order.
		List<JSlider> sliders = App.call(() -> App.findAll(editor, JSlider.class, s -> s.isShowing()));
		JSlider opacity = sliders.get(0), rotation = sliders.get(1);
		ScaleSlider size = (ScaleSlider) sliders.get(2);

		Hud.drag(opacity, 40);
		// Opacity is the slider value as a fraction, so 40 gives 0.4.
		assertEquals(App.call(opacity::getValue) / 100f, item.getOpacity(), 1e-6);
		// The drag may land a step or two off, so 0.03 is allowed.
		assertTrue(Math.abs(item.getOpacity() - 0.4) < 0.03, "opacity " + item.getOpacity());

		// 39 is within 10 of 45, so the rotation snaps to 45; see the case table in the rotation
		// test.
		Hud.drag(rotation, 39);
		assertEquals(45.0, item.getRotationDegrees());
		// 65 is 20 from 45 and 25 from 90, too far from either, so the value stays near where the
		// drag left it.
		Hud.drag(rotation, 65);
		int away = App.call(rotation::getValue);
		assertTrue(Math.abs(away - 65) <= 2, "rotation " + away);
		// The item's rotation follows the slider value.
		assertEquals(away, item.getRotationDegrees());

		Dimension picture = App.call(() -> editor.getModel().getImageSize());
		// The item's width in picture coordinates and its view's width on screen, both taken
		// before the resize.
		double width = item.getSurfaceBounds(picture).width;
		var shown = App.call(() -> editor.getItemView(item).getBounds().width);
		// 60 steps up must make the item more than half as wide again.
		Hud.drag(size, App.call(size::getValue) + 60);
		assertTrue(item.getSurfaceBounds(picture).width > 1.5 * width, "bigger: " + item.getSurfaceBounds(picture).width);
		assertTrue(App.call(() -> editor.getItemView(item).getBounds().width) > shown, "the preview shows it bigger");
		App.screenshot("options-opacity-rotation-size");
	}

	@Test
	void theSizeSnapsToAnotherItemsSizeWhileTheSliderIsDragged() throws Exception
	{
		var first = item;
		// A second text item, selected when created.
		Hud.click(Hud.button(Messages.get(MessageKey.EDITOR_ADD_TEXT)));
		var second = (TextWatermarkItem) Hud.selected();
		// the new item away from the first one, by the mouse
		var view = App.call(() -> editor.getItemView(second).getBounds());
		// A press and ten moves of 12 pixels drag the new item 120 view pixels down, away from the
		// first.
		Hud.press(editor, new java.awt.Point((int) view.getCenterX(), (int) view.getCenterY()));
		for (int step = 1; step <= 10; step++)
			Hud.move(editor, (int) view.getCenterX(), (int) view.getCenterY() + 12 * step);
		Hud.release();

		Dimension picture = App.call(() -> editor.getModel().getImageSize());
		var size = App.find(editor, ScaleSlider.class, s -> s.isShowing());
		// Grows the second item well past the first; the assert needs it more than 50 wider.
		Hud.drag(size, App.call(size::getValue) + 60);
		// The first item's width, the value the second can snap to.
		double target = first.getSurfaceBounds(picture).width;
		assertTrue(second.getSurfaceBounds(picture).width > target + 50);

		// back down pixel by pixel: the width the first item has is taken exactly, with a guide
		var from = Hud.thumb(size);
		Hud.press(size, from);
		List<Double> widths = new ArrayList<>();
		// Moves left one pixel at a time. It stops on an exact width match or after 119 pixels,
		// and keeps the widths seen for the failure message.
		for (int dx = 1; dx < 120 && second.getSurfaceBounds(picture).width != target; dx++)
		{
			Hud.move(size, from.x - dx, from.y);
			widths.add(second.getSurfaceBounds(picture).width);
		}
		assertEquals(target, second.getSurfaceBounds(picture).width, "snapped after " + widths);
		var guides = App.call(editor::getGuidePainters);
		// While the thumb is held, the editor's first guide is a SnapLine.
		assertTrue(guides != null && guides.get(0) instanceof SnapLine, "guides " + guides);
		App.screenshot("options-size-snapped");
		Hud.release();
		// Releasing clears the guides, and the snapped width stays.
		assertNull(App.call(editor::getGuidePainters));
		assertEquals(target, second.getSurfaceBounds(picture).width);
	}

	@Test
	void applyToAllCopiesTheSettingToTheSimilarItems() throws Exception
	{
		var first = item;
		Hud.click(Hud.button(Messages.get(MessageKey.EDITOR_ADD_TEXT)));
		var second = (TextWatermarkItem) Hud.selected();
		// The second item's colour is changed with a click at (30, 10) in the colour field, so it
		// differs from the first item's.
		Hud.click(Hud.buttons(Messages.get(MessageKey.CHANGE)).get(1));
		var chooser = App.find(editor, ItemSelectionHandler.class, c -> c.isShowing());
		Hud.click((java.awt.Component) App.call(() -> chooser.getComponent(0)), 30, 10);
		Hud.click(Hud.button(Messages.get(MessageKey.CLOSE)));
		assertNotEquals(first.getColor(), second.getColor());

		// the colour row's button fades in as the items differ; the others stay hidden
		var shown = App.call(() -> App.findAll(editor, SimilarItemsButton.class, b -> b.isShowing()
				&& (Float) b.getClientProperty(SimilarItemsButton.OPACITY_PROPERTY) == 1f));
		// Only the colour row's button is at full opacity.
		assertEquals(1, shown.size());
		App.screenshot("options-apply-to-all");
		Hud.click(shown.get(0));
		// Clicking copies the selected item's colour onto the similar item.
		assertEquals(second.getColor(), first.getColor());
		// Once the items match again, the button's opacity drops to 0.
		assertEquals(0f, (Float) App.call(() -> shown.get(0).getClientProperty(SimilarItemsButton.OPACITY_PROPERTY)));
	}

	@Test
	void rotationModelSnapsWithinTenDegreesOfEachMultipleOf45()
	{
		// Index 1 is the rotation slider.
		JSlider rotation = App.call(() -> App.findAll(editor, JSlider.class, s -> s.isShowing()).get(1));
		// Pairs of set value and expected value. A value snaps to the nearest multiple of 45 when
		// it is less than 10 away, so 9 becomes 0 and 36 becomes 45, while 10, 35 and 55 stay.
		int[][] cases = { { 0, 0 }, { 9, 0 }, { 10, 10 }, { 35, 35 }, { 36, 45 }, { 44, 45 }, { 46, 45 }, { 54, 45 }, { 55, 55 },
				{ 81, 90 }, { 179, 180 }, { 359, 360 } };
		for (int[] c : cases)
		{
			// Setting the value directly, without the mouse, still snaps.
			App.run(() -> rotation.setValue(c[0]));
			assertEquals(c[1], App.call(rotation::getValue), "slider at " + c[0]);
			// The item keeps the angle modulo 360, so 360 on the slider is 0 on the item.
			assertEquals(c[1] % 360, item.getRotationDegrees(), "item at " + c[0]);
		}
	}

	@Test
	void sizeSnapsToTheWidthOrHeightOfAnotherItemWithinTheSnapDistanceOnly() throws Exception
	{
		Dimension picture = App.call(() -> editor.getModel().getImageSize());
		// Two more items: a long text at 0.6 of its fitted scale, and one sign at 2.8 times its
		// fitted scale. Their width and height give two separate targets.
		var wide = new TextWatermarkItem();
		var tall = new TextWatermarkItem();
		App.run(() -> {
			wide.setText("a much wider text");
			wide.fitTo(picture.width, picture.height);
			wide.setScale(wide.getScale() * 0.6);
			tall.setText("\u00a9");
			tall.fitTo(picture.width, picture.height);
			tall.setScale(tall.getScale() * 2.8);
			model.addItems(wide, tall);
			// Selecting null and then the item changes the selection twice, so the options show
			// the item again.
			editor.getModel().setSelectedItem(null);
			editor.getModel().setSelectedItem(item);
		});
		App.idle();
		var size = App.find(editor, ScaleSlider.class, s -> s.isShowing());
		// The snap distance of 5 view pixels in picture units; at a view scale of 0.5 it is 10
		// picture pixels.
		double distance = 5 / App.call(() -> editor.getLayout().getViewScale());

		// without snapping (the slider's press takes the candidates): the value nearest to each size
		int atWide = valueFor(size, () -> item.getSurfaceBounds(picture).width, wide.getSurfaceBounds(picture).width, distance);
		int atTall = valueFor(size, () -> item.getSurfaceBounds(picture).height, tall.getSurfaceBounds(picture).height, distance);
		// A value midway between the two matches, meant to be out of reach of both targets.
		int between = (atWide + atTall) / 2;
		App.run(() -> size.setValue(between));
		// The unsnapped width at the midpoint, compared below once snapping is active.
		double free = item.getSurfaceBounds(picture).width;

		App.run(() -> {
			// rememberSnap is taken at value 0, as a press would take it, and then the value moves
			// to the wide item's match.
			size.setValue(0);
			size.rememberSnap();
			size.setValue(atWide);
		});
		// The width now equals the wide item's width exactly, not just within the distance.
		assertEquals(wide.getSurfaceBounds(picture).width, item.getSurfaceBounds(picture).width, 1e-9);
		assertTrue(App.call(editor::getGuidePainters).get(0) instanceof SnapLine);
		// atTall snaps the height instead, to the tall item's height.
		App.run(() -> size.setValue(atTall));
		assertEquals(tall.getSurfaceBounds(picture).height, item.getSurfaceBounds(picture).height, 1e-9, "wide " + wide.getSurfaceBounds(picture) + " tall " + tall.getSurfaceBounds(picture));
		// Back at the midpoint nothing is in reach, so the free width returns and the guides are
		// gone.
		App.run(() -> size.setValue(between));
		assertEquals(free, item.getSurfaceBounds(picture).width, 1e-9, "wide " + wide.getSurfaceBounds(picture) + " tall " + tall.getSurfaceBounds(picture));
		assertNull(App.call(editor::getGuidePainters));
		// Drops the candidates before the next part.
		App.run(size::forgetSnap);

		// snapping switched off (Ctrl held on the canvas): no candidates are taken
		App.run(() -> {
			// With snapping off when rememberSnap runs, no candidates are taken. The later
			// setValue therefore leaves the width off the target, even after snapping is switched
			// back on.
			editor.setSnapEnabled(false);
			size.setValue(0);
			size.rememberSnap();
			size.setValue(atWide);
			editor.setSnapEnabled(true);
		});
		assertNotEquals(wide.getSurfaceBounds(picture).width, item.getSurfaceBounds(picture).width, 1e-9);
	}

	/** The slider value whose size (unsnapped) is nearest the target; it lies within the snap distance but off it. */
	private int valueFor(ScaleSlider slider, java.util.function.DoubleSupplier measure, double target, double distance)
	{
		// Tries every slider value from 0 to the maximum and keeps the one whose measured size is
		// nearest the target. On a tie the lower value stays, since only a strictly smaller error
		// replaces it.
		int best = App.call(() -> {
			int found = 0;
			double error = Double.MAX_VALUE;
			for (int v = 0; v <= slider.getMaximum(); v++)
			{
				slider.setValue(v);
				double e = Math.abs(measure.getAsDouble() - target);
				if (e < error)
				{
					error = e;
					found = v;
				}
			}
			return found;
		});
		// The scan left the slider at its maximum, so it is put back on the best value.
		App.run(() -> slider.setValue(best));
		double error = Math.abs(measure.getAsDouble() - target);
		// The nearest size must lie within the snap distance yet differ by more than 1e-6, so a
		// later exact match can only come from snapping.
		assertTrue(error <= distance && error > 1e-6, "nearest size off by " + error);
		return best;
	}

	private static void key(int code, int modifier)
	{
		// A modifier of 0 means none. Otherwise it is pressed before the key and released after
		// it, so VK_CONTROL with VK_A sends Ctrl+A.
		if (modifier != 0)
			Hud.robot.keyPress(modifier);
		Hud.robot.keyPress(code);
		Hud.robot.keyRelease(code);
		if (modifier != 0)
			Hud.robot.keyRelease(modifier);
	}
}

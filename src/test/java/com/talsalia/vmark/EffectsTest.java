/*
 * Adds seven text items in the editor and gives each a different effect choice: none, five single
 * effects, and a shadow-plus-gradient pair. It checks that the editor's preview changes for each
 * effect and that the effects appear in the file the batch writes. For the output, it redraws the
 * same items without effects through the batch's drawing call and compares each item's area, where
 * only the item with no effect may match.
 */
package com.talsalia.vmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.talsalia.vmark.controls.RenderGate;
import com.talsalia.vmark.imaging.ImageLoader;
import com.talsalia.vmark.watermark.ImageWatermarker;
import com.talsalia.vmark.watermark.items.BackgroundFilter;
import com.talsalia.vmark.watermark.items.DropShadowFilter;
import com.talsalia.vmark.watermark.items.GlassFilter;
import com.talsalia.vmark.watermark.items.GradientFilter;
import com.talsalia.vmark.watermark.items.MultiFilter;
import com.talsalia.vmark.watermark.items.WarpFilter;
import com.talsalia.vmark.watermark.items.WatermarkItem;

/** Each effect, and a pair, chosen in the item options: seen in the editor and in the batch's output (issue 10). */
class EffectsTest
{
	@TempDir
	static Path dir;

	@Test
	void eachEffectAndAPairShowInThePreviewAndInTheBatchOutput() throws Exception
	{
		String picture = OutputPage.picture(dir.resolve("scene.png"), 800, 600);
		var editor = Hud.start(dir, picture);
		var model = App.model();
		// cells of the first list: no effect, background, shadow, gradient, glass, warp; the pair: shadow, then gradient in the second
		int[][] choices = { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 2, 1 } };
		List<Class<?>> expected = new ArrayList<>(List.of(BackgroundFilter.class, DropShadowFilter.class, GradientFilter.class,
				GlassFilter.class, WarpFilter.class, MultiFilter.class));
		// The leading null lines the list up with choices, so index k gives the expected filter
		// class: k 0 expects no filter and k 6 the MultiFilter of the pair.
		expected.add(0, null);
		for (int k = 0; k < choices.length; k++)
		{
			Hud.click(Hud.button(Messages.get(MessageKey.EDITOR_ADD_TEXT)));
			WatermarkItem item = Hud.selected();
			// the new item (in the middle) goes to a place of its own, by the mouse
			Rectangle image = App.call(() -> editor.getLayout().getImageRect());
			Rectangle view = App.call(() -> editor.getItemView(item).getBounds());
			// Even k goes a quarter of the way across the image and odd k three quarters, and each
			// pair of k moves 20 percent further down from 12 percent; k 3 lands three quarters
			// across and 32 percent down.
			Point to = new Point(image.x + image.width * (1 + 2 * (k % 2)) / 4, image.y + image.height * (12 + 20 * (k / 2)) / 100);
			Hud.press(editor, new Point((int) view.getCenterX(), (int) view.getCenterY()));
			// The drag goes in ten equal steps from the view's centre to the target point.
			for (int step = 1; step <= 10; step++)
				Hud.move(editor, (int) view.getCenterX() + (to.x - (int) view.getCenterX()) * step / 10, (int) view.getCenterY() + (to.y - (int) view.getCenterY()) * step / 10);
			Hud.release();
			List<RenderGate> lists = App.call(() -> App.findAll(editor, RenderGate.class, g -> true));
			// Moves the mouse off the item and onto the first list before the capture.
			Hud.move(lists.get(0), 2, 2);
			Thread.sleep(2000); // the distance hint fades

			var before = Hud.capture(item, 12);
			Hud.clickCell(lists.get(0), choices[k][0]);
			if (choices[k].length > 1)
			{
				// For the pair, the third showing Change button is clicked before the cell of the
				// second list is picked, and Close then shuts it.
				Hud.click(Hud.buttons(Messages.get(MessageKey.CHANGE)).get(2));
				Hud.clickCell(lists.get(1), choices[k][1]);
				Hud.click(Hud.button(Messages.get(MessageKey.CLOSE)));
			}
			var after = Hud.capture(item, 12);
			if (k == 0)
				assertNull(item.getFilter());
			else
			{
				assertInstanceOf(expected.get(k), item.getFilter());
				assertTrue(Hud.differing(before, after) > 100, "the preview shows effect " + k);
			}
		}
		// The seventh item holds the pair, and its filters keep the order in which they were
		// picked.
		var pair = (MultiFilter) model.getItems().get(6).getFilter();
		assertInstanceOf(DropShadowFilter.class, pair.filters[0]);
		assertInstanceOf(GradientFilter.class, pair.filters[1]);
		App.run(() -> editor.getModel().setSelectedItem(null));
		App.screenshot("effects-preview");

		// the batch, from the output page
		Path out = Files.createDirectories(dir.resolve("out"));
		OutputPage.forward();
		OutputPage.chooseFile(OutputPage.button(Messages.get(MessageKey.CHANGE)), out.toFile());
		App.run(OutputPage.forwardButton()::doClick);
		App.waitUntil(() -> App.call(() -> OutputPage.current() instanceof ItemOwner), 60000);
		App.screenshot("effects-results");
		BufferedImage output = ImageIO.read(out.resolve("scene.png").toFile());
		ImageIO.write(output, "png", Path.of("target/screenshots/effects-output.png").toFile());

		// the same items without their effects, drawn as the batch draws them
		BufferedImage plain = ImageIO.read(Path.of(picture).toFile());
		Dimension size = new Dimension(plain.getWidth(), plain.getHeight());
		List<WatermarkItem> bare = new ArrayList<>();
		for (WatermarkItem item : model.getItems())
		{
			WatermarkItem copy = item.clone();
			copy.setFilter(null);
			bare.add(copy);
		}
		// The bare copies go through the same drawing call with the batch's auto-scale setting,
		// and the comparison below reads plain afterwards.
		ImageWatermarker.watermarkImage(plain, ImageLoader.readPhotoInfo(picture).derive(0, 1), bare, model.settings.getAutoScale(), false);
		for (int k = 0; k < bare.size(); k++)
		{
			Rectangle area = bare.get(k).getSurfaceBounds(size).getBounds();
			// Ten pixels of margin take in whatever an effect may draw just outside the item's
			// bounds.
			area.grow(10, 10);
			int differing = Hud.differing(output.getSubimage(area.x, area.y, area.width, area.height), plain.getSubimage(area.x, area.y, area.width, area.height));
			// With no effect, the output must equal the bare redraw pixel for pixel; any effect
			// must change more than 100 pixels.
			if (k == 0)
				assertEquals(0, differing, "the item without effect is drawn as before");
			else
				assertTrue(differing > 100, "effect " + k + " in the output: " + differing);
		}
	}
}

/*
 * Adds and replaces logos and picks built-in templates on the editor page, through mouse clicks,
 * menus and the file dialog. Setup writes two logo pictures, a 120×80 red oval on transparency and
 * a 60×60 black square, then starts the editor on one 800×600 picture. The results are checked in
 * the model and by counting pixels of a given colour in captures of the preview. The helpers open
 * the template chooser, pick an icon or a picture through a button's logo menu, and count pixels
 * near a colour.
 */
package com.talsalia.vmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.talsalia.vmark.controls.IconThumbList;
import com.talsalia.vmark.controls.TemplateChooser;
import com.talsalia.vmark.controls.VirtualScrollPanel;
import com.talsalia.vmark.controls.wedit.WatermarkEdit;
import com.talsalia.vmark.util.AwesomeIcon;
import com.talsalia.vmark.watermark.WatermarkManager;
import com.talsalia.vmark.watermark.WatermarkTemplate;
import com.talsalia.vmark.watermark.items.AwesomeIconWatermarkItem;
import com.talsalia.vmark.watermark.items.ImageWatermarkItem;
import com.talsalia.vmark.watermark.items.TextWatermarkItem;
import com.talsalia.vmark.watermark.items.WatermarkItem;

/** Logos (an icon, a picture file) and the built-in templates chosen on the editor page (issue 10, G5). */
class LogosAndTemplatesTest
{
	@TempDir
	static Path dir;
	/**
	 * Shared by both tests, since the GUI is started once.
	 */
	static WatermarkEdit editor;
	static WatermarkManager model;
	static File logo, other;

	@BeforeAll
	static void start() throws Exception
	{
		// ARGB, so the corners outside the oval stay transparent.
		var image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillOval(0, 0, 120, 80);
		g.dispose();
		logo = dir.resolve("logo.png").toFile();
		ImageIO.write(image, "png", logo);
		other = dir.resolve("other.png").toFile();
		// Left unpainted, so every pixel is black.
		ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", other);
		editor = Hud.start(dir, OutputPage.picture(dir.resolve("beach.jpg"), 800, 600));
		model = App.model();
	}

	@Test
	void theLogoChooserAddsAnIconAndAPictureAndReplacesALogo() throws Exception
	{
		// Starts from an empty template, so the new items take indices 0 and 1.
		App.run(() -> model.setItems());
		// Icon 30 in the chooser, which the assertion expects to be the heart.
		chooseIcon(Messages.get(MessageKey.EDITOR_ADD_LOGO), 30);
		var icon = (AwesomeIconWatermarkItem) model.getItems().get(0);
		assertEquals(AwesomeIcon.Heart, icon.getIcon());
		assertSame(icon, Hud.selected());
		// More than 100 white pixels in the capture show that the icon is drawn.
		assertTrue(count(Hud.capture(icon, 0), Color.WHITE) > 100, "the preview shows the icon");

		choosePicture(Messages.get(MessageKey.EDITOR_ADD_LOGO), logo);
		var picture = (ImageWatermarkItem) model.getItems().get(1);
		assertEquals(List.of(120, 80), List.of(picture.getImage().getWidth(), picture.getImage().getHeight()));
		assertSame(picture, Hud.selected());
		assertTrue(count(Hud.capture(picture, 0), Color.RED) > 100, "the preview shows the picture");
		App.screenshot("logos-added");

		// the options of each: another picture for the picture, another icon and then a picture for the icon
		var size = App.call(() -> editor.getModel().getImageSize());
		// The width before the change, which the new picture must keep.
		double width = picture.getSurfaceBounds(size).width;
		choosePicture(Messages.get(MessageKey.ITEM_HUD_CHANGE_LOGO), other);
		// The same item object stays; only its image changes.
		assertSame(picture, model.getItems().get(1));
		assertEquals(List.of(60, 60), List.of(picture.getImage().getWidth(), picture.getImage().getHeight()));
		assertEquals(width, picture.getSurfaceBounds(size).width, 1e-6);

		App.run(() -> editor.getModel().setSelectedItem(icon));
		App.idle();
		// Index 31 gives the star, again in the same item.
		chooseIcon(Messages.get(MessageKey.ITEM_HUD_CHANGE_LOGO), 31);
		assertSame(icon, model.getItems().get(0));
		assertEquals(AwesomeIcon.Star, icon.getIcon());
		var place = icon.getSurfaceBounds(size);
		// A picture chosen for an icon item replaces it with a new picture item in the same slot,
		// so the count stays at 2.
		choosePicture(Messages.get(MessageKey.ITEM_HUD_CHANGE_LOGO), logo);
		assertEquals(2, model.getItems().size());
		var replaced = model.getItems().get(0);
		assertInstanceOf(ImageWatermarkItem.class, replaced);
		assertSame(replaced, Hud.selected());
		// in the old logo's place, as wide as it was
		assertEquals(place.width, replaced.getSurfaceBounds(size).width, 1e-6);
		assertEquals(place.getCenterX(), replaced.getSurfaceBounds(size).getCenterX(), 1);
		App.screenshot("logos-replaced");
	}

	@Test
	void theTemplateChooserShowsTheBuiltInTemplatesWithTheirEditionBadgesAndAppliesAFreeOne() throws Exception
	{
		var list = openTemplates();
		var templates = WatermarkTemplate.getBuiltInTemplates();
		assertEquals(templates.size(), App.call(() -> list.items.size()));
		App.screenshot("templates");
		// One screen capture of the whole list, cut into cells below.
		var shown = App.capture(App.call(() -> new Rectangle(list.getLocationOnScreen(), list.getSize())));
		for (int i = 0; i < templates.size(); i++)
		{
			int edition = templates.get(i).licenseType, index = i;
			Rectangle cell = App.call(() -> list.getLayout().getCellBounds(index));
			// Counts the pixels in each cell that are near the edition's badge colour; more than
			// 100 means a badge is drawn.
			int badge = count(shown.getSubimage(cell.x, cell.y, cell.width, cell.height), FontLicense.getBadgeColor(edition));
			// Only editions above 1 carry a badge.
			assertEquals(edition > 1, badge > 100, "template " + i + " (edition " + edition + ") badge: " + badge);
		}

		// Template 1 must be edition 1, so applying it raises no upgrade prompt.
		int free = 1;
		assertEquals(1, templates.get(free).licenseType);
		Hud.clickCell(list, free);
		// Applying a template closes the chooser.
		App.waitUntil(() -> !App.call(() -> list.isShowing()), 5000);
		assertEquals(1, model.getItems().size());
		assertEquals("<filename>", ((TextWatermarkItem) model.getItems().get(0)).getText());
		assertSame(model.getItems().get(0), Hud.selected());
		App.screenshot("templates-applied");
	}

	static VirtualScrollPanel<?> openTemplates() throws Exception
	{
		// (an overlay closing still takes the clicks)
		App.waitUntil(() -> !App.call(() -> App.frame().getGlassPane().isVisible()), 5000);
		Hud.click(Hud.button(Messages.get(MessageKey.EDITOR_TEMPLATES)));
		// Waits up to 5 s for the chooser to appear.
		App.waitUntil(() -> App.find(App.frame().getRootPane(), TemplateChooser.class, c -> c.isShowing()) != null, 5000);
		var chooser = App.find(App.frame().getRootPane(), TemplateChooser.class, c -> c.isShowing());
		VirtualScrollPanel<?> list = App.find(chooser, VirtualScrollPanel.class, c -> true);
		// the thumbnails are drawn in the background
		App.waitUntil(() -> App.call(() -> {
			for (int i = 0; i < list.items.size(); i++)
				if (list.items.getItem(i).state != 2)
					return false;
			return true;
		}), 20000);
		App.idle();
		return list;
	}

	/** The button's logo menu, "Choose an icon", the icon at the index in the chooser. */
	static void chooseIcon(String button, int index) throws Exception
	{
		Hud.click(Hud.button(button));
		Hud.chooseMenu(Messages.get(MessageKey.LOGO_CHOOSE_ICON));
		var icons = App.find(App.frame().getRootPane(), IconThumbList.class, c -> c.isShowing());
		Hud.clickCell(icons, index);
		App.waitUntil(() -> !App.call(icons::isShowing), 5000);
	}

	/** The button's logo menu, "Open a picture file", the file in the file dialog. */
	static void choosePicture(String button, File file) throws Exception
	{
		Hud.click(Hud.button(button));
		Hud.chooseMenu(Messages.get(MessageKey.LOGO_OPEN_IMAGE));
		// Waits up to 10 s for the file chooser.
		App.waitUntil(() -> App.fileChooser() != null, 10000);
		var chooser = App.fileChooser();
		App.run(() -> {
			// The file is chosen and approved inside one App.run.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		App.idle();
	}

	static int count(BufferedImage image, Color color)
	{
		int n = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
			{
				var c = new Color(image.getRGB(x, y));
				// Each channel must be within 7 of the target. Alpha is not compared, since
				// Color(int) reads only the RGB bytes.
				if (Math.abs(c.getRed() - color.getRed()) < 8 && Math.abs(c.getGreen() - color.getGreen()) < 8 && Math.abs(c.getBlue() - color.getBlue()) < 8)
					n++;
			}
		return n;
	}
}

package com.talsalia.vmark.watermark.items;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.Messages;
import com.talsalia.vmark.imaging.ImageInfo;

/** Rules the item options rest on (issue 10): the text tags and how effects are layered. */
class ItemRulesTest
{
	static final Dimension SURFACE = new Dimension(400, 160);
	static final int GREY = 128;

	@Test
	void tagsOutsideTheCommonOnesResolveOrStayAsTheRulesSay()
	{
		var date = new GregorianCalendar(2023, 10, 5, 14, 30).getTime();
		var text = new TextWatermarkItem();
		text.setText("<filenumber> <date> <time> #<number:abc> x<unknown>y");
		assertEquals("<filenumber> <date> <time> #<number:abc> x<unknown>y", text.getDisplayText(), "no picture yet: the tags as written");

		text.accept(new ImageInfo("DSC_12 take345b6", 800, 600, 4, 9, date));
		// digit groups of the name joined by "-"; a number that cannot be read starts at 1; an unknown tag is left out
		assertEquals("12-345-6 " + DateFormat.getDateInstance().format(date) + " " + DateFormat.getTimeInstance().format(date) + " #5 xy",
				text.getDisplayText());

		text.setText("a <year");
		assertEquals("a <year", text.getDisplayText(), "an unterminated tag shows the text as it is");

		// no text at all: a red placeholder
		text.setText("");
		assertEquals(Messages.get(MessageKey.ITEM_HUD_EMPTY_ITEM), text.getDisplayText());
		var shown = paint(text, null);
		assertTrue(count(shown, p -> red(p) > 180 && green(p) < 90) > 50, "the placeholder is red");
	}

	@Test
	void anEffectBehindTheItemLeavesItDrawnAnEffectOfTheItemDrawsItAndAPairLayersBoth()
	{
		var text = new TextWatermarkItem();
		text.setText("HHHH");
		text.fitTo(SURFACE.width, SURFACE.height);
		var plain = paint(text, null);
		var shadow = paint(text, new DropShadowFilter());
		var gradient = paint(text, new GradientFilter());
		var pair = paint(text, new MultiFilter(new GradientFilter(), new DropShadowFilter()));

		// the shadow (layer 0) is drawn first, the item over it as without effect
		assertTrue(count(plain, p -> dark(p)) == 0 && count(shadow, p -> dark(p)) > 100, "shadow " + count(shadow, p -> dark(p)));
		assertEquals(count(plain, p -> p == 0xffffffff), count(shadow, p -> p == 0xffffffff), 0.02 * count(plain, p -> p == 0xffffffff));
		// the gradient (layer 1) draws the item itself, in its colours
		assertTrue(count(plain, p -> coloured(p)) == 0 && count(gradient, p -> coloured(p)) > 100);
		assertEquals(0, count(gradient, p -> dark(p)));
		// a pair: sorted by layer whatever the order chosen, the shadow below and the coloured item on top
		assertArrayEquals(pixels(pair), pixels(paint(text, new MultiFilter(new DropShadowFilter(), new GradientFilter()))));
		assertTrue(count(pair, p -> dark(p)) > 100);
		assertEquals(count(gradient, p -> coloured(p)), count(pair, p -> coloured(p)), 0.05 * count(gradient, p -> coloured(p)));

		// the shadow of a pair with glass is weaker
		double underGlass = darkness(shadowOf(text, new GlassFilter())), underGradient = darkness(shadowOf(text, new GradientFilter()));
		assertTrue(underGlass > 0.2 * underGradient && underGlass < 0.6 * underGradient, underGlass + " / " + underGradient);
	}

	/** The shadow alone of the item whose effect is the shadow paired with the other effect. */
	static BufferedImage shadowOf(WatermarkItem item, WatermarkRenderer other)
	{
		var copy = item.clone();
		copy.setFilter(new MultiFilter(new DropShadowFilter(), other));
		var image = paint(copy, null);
		Graphics2D g = image.createGraphics();
		((MultiFilter) copy.getFilter()).filters[0].paint(g, copy, SURFACE, false);
		g.dispose();
		return image;
	}

	/** The item drawn with the effect (as the batch does) on a grey picture. */
	static BufferedImage paint(WatermarkItem item, WatermarkRenderer effect)
	{
		var copy = item.clone();
		copy.setFilter(effect);
		var image = new BufferedImage(SURFACE.width, SURFACE.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(GREY, GREY, GREY));
		g.fillRect(0, 0, SURFACE.width, SURFACE.height);
		copy.paint(g, SURFACE, false);
		g.dispose();
		return image;
	}

	interface PixelTest
	{
		boolean test(int argb);
	}

	static int count(BufferedImage image, PixelTest test)
	{
		int n = 0;
		for (int p : pixels(image))
			if (test.test(p))
				n++;
		return n;
	}

	static long darkness(BufferedImage image)
	{
		long sum = 0;
		for (int p : pixels(image))
			sum += Math.max(0, GREY - (red(p) + green(p) + blue(p)) / 3);
		return sum;
	}

	static int[] pixels(BufferedImage image)
	{
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	static boolean dark(int p)
	{
		return red(p) < GREY - 20 && green(p) < GREY - 20 && blue(p) < GREY - 20;
	}

	static boolean coloured(int p)
	{
		return Math.max(red(p), Math.max(green(p), blue(p))) - Math.min(red(p), Math.min(green(p), blue(p))) > 60;
	}

	static int red(int p)
	{
		return p >> 16 & 255;
	}

	static int green(int p)
	{
		return p >> 8 & 255;
	}

	static int blue(int p)
	{
		return p & 255;
	}
}

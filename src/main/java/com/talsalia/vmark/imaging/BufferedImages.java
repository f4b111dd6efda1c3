package com.talsalia.vmark.imaging;

import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.UiScale;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Drawing helpers for images and text on the screen. Images made for the screen have the
 * resolution of the display ({@link UiScale#factor} times their size in the user interface).
 */
public class BufferedImages
{
	/** The stroke of thin lines and outlines in the user interface. */
	public static final Stroke STROKE = new BasicStroke(UiScale.scale(1f));

	private static final FontRenderContext measureContext = new FontRenderContext(null, true, true);

	/** Turns on antialiasing for shapes and the desktop's text rendering for the component. */
	public static void prepareGraphics(Graphics2D g, Component component)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		Object hints = Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
		if (hints instanceof Map<?, ?> map)
			g.addRenderingHints(map);
		else
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	/** Fills the component's area with the background it shows through: that of the nearest component with one. */
	public static void paintBackground(Graphics2D g, Component component)
	{
		for (Component c = component; c != null; c = c.getParent())
		{
			Color background = c.getBackground();
			if (background != null && background.getAlpha() != 0)
			{
				g.setColor(background);
				g.fillRect(0, 0, component.getWidth(), component.getHeight());
				return;
			}
		}
	}

	/** Fills the shape with its bounds' top left corner at x, y. */
	public static void fillShape(Graphics2D g, Shape shape, double x, double y)
	{
		Rectangle2D bounds = shape.getBounds2D();
		double dx = x - bounds.getX();
		double dy = y - bounds.getY();
		g.translate(dx, dy);
		g.fill(shape);
		g.translate(-dx, -dy);
	}

	/** Size of the text in the graphics' font: its width, and its ascent and descent. */
	public static Dimension measureText(Graphics g, String text)
	{
		FontMetrics metrics = g.getFontMetrics();
		return new Dimension(metrics.stringWidth(text), metrics.getAscent() + metrics.getDescent());
	}

	/** Size of the text in the font (antialiased, fractional metrics). */
	public static Dimension measureText(Font font, String text)
	{
		Rectangle2D bounds = font.getStringBounds(text, measureContext);
		LineMetrics metrics = font.getLineMetrics(text, measureContext);
		return new Dimension((int) Math.ceil(bounds.getWidth()), (int) Math.ceil(metrics.getAscent() + metrics.getDescent()));
	}

	/** Draws the text with the top left corner of its box at x, y. */
	public static void drawText(Graphics g, int x, int y, String text)
	{
		g.drawString(text, x, y + g.getFontMetrics().getAscent());
	}

	/** Draws the text centred in the rectangle. */
	public static void drawText(Graphics2D g, Rectangle rect, String text)
	{
		Dimension size = measureText(g, text);
		drawText(g, rect.x + (rect.width - size.width) / 2, rect.y + (rect.height - size.height) / 2, text);
	}

	/** Draws the text in the font, centred in the rectangle. */
	public static void drawText(Graphics2D g, Font font, Rectangle rect, String text)
	{
		Font old = g.getFont();
		g.setFont(font);
		drawText(g, rect, text);
		g.setFont(old);
	}

	/** Draws the text in the font, sized to fill the rectangle (with a margin) and centred in it. */
	public static void drawFitted(Graphics2D g, Font font, Rectangle rect, String text)
	{
		Dimension size = measureText(font, text);
		float scale = 1f;
		if (size.width > 0 && size.height > 0)
			scale = Math.min(rect.width * 0.9f / size.width, rect.height * 0.8f / size.height);
		drawText(g, font.deriveFont(font.getSize2D() * scale), rect, text);
	}

	/** A new transparent image. */
	public static BufferedImage create(int width, int height)
	{
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	/** Size in the user interface of an image made for the screen. */
	public static Dimension size(Image image)
	{
		return new Dimension(Math.round(image.getWidth(null) / UiScale.factor), Math.round(image.getHeight(null) / UiScale.factor));
	}

	/** Draws an image made for the screen at x, y, at its size in the user interface. */
	public static void drawScaled(Graphics g, Image image, int x, int y)
	{
		Dimension size = size(image);
		g.drawImage(image, x, y, size.width, size.height, null);
	}

	/** Draws an image made for the screen centred in the rectangle, made smaller where it does not fit. */
	public static void drawScaled(Graphics g, Image image, Rectangle rect)
	{
		Dimension size = size(image);
		double scale = Math.min(1.0, Math.min((double) rect.width / size.width, (double) rect.height / size.height));
		int w = (int) Math.round(size.width * scale);
		int h = (int) Math.round(size.height * scale);
		g.drawImage(image, rect.x + (rect.width - w) / 2, rect.y + (rect.height - h) / 2, w, h, null);
	}

	/**
	 * Loads an image of the user interface from the resources (folder/name) and makes it for the
	 * screen; <code>null</code> if it cannot be read.
	 */
	public static BufferedImage loadImage(String folder, String name)
	{
		try (InputStream in = BufferedImages.class.getResourceAsStream("/" + folder + "/" + name))
		{
			BufferedImage image = in != null ? ImageIO.read(in) : null;
			if (image == null || !UiScale.enabled)
				return image;
			BufferedImage scaled = create(Math.round(image.getWidth() * UiScale.factor), Math.round(image.getHeight() * UiScale.factor));
			Graphics2D g = scaled.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
			g.dispose();
			return scaled;
		}
		catch (IOException e)
		{
			ErrorLogger.log(e);
			return null;
		}
	}
}

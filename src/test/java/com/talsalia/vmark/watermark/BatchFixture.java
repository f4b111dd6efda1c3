package com.talsalia.vmark.watermark;

import com.talsalia.vmark.imaging.ImageLoader;
import com.talsalia.vmark.watermark.items.AwesomeIconWatermarkItem;
import com.talsalia.vmark.watermark.items.DropShadowFilter;
import com.talsalia.vmark.watermark.items.GroupedWatermarkItem;
import com.talsalia.vmark.watermark.items.ImageWatermarkItem;
import com.talsalia.vmark.watermark.items.TextWatermarkItem;
import com.talsalia.vmark.watermark.items.WatermarkItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

/** Test pictures, the watermark template of the batch tests and pixel checks (used by the batch tests). */
public final class BatchFixture
{
	public static final Color GREY = new Color(200, 200, 200);
	public static final IntPredicate RED = rgb -> r(rgb) > 200 && g(rgb) < 70 && b(rgb) < 70;
	public static final IntPredicate GREEN = rgb -> g(rgb) > 180 && r(rgb) < 90 && b(rgb) < 90;
	public static final IntPredicate BLUE = rgb -> b(rgb) > r(rgb) + 60 && b(rgb) > g(rgb) + 60;
	public static final IntPredicate DARK = rgb -> r(rgb) < 70 && g(rgb) < 70 && b(rgb) < 70;
	public static final IntPredicate WHITE = rgb -> r(rgb) > 235 && g(rgb) > 235 && b(rgb) > 235;
	/** Neutral and darker than the picture: a shadow. */
	public static final IntPredicate SHADOW = rgb -> r(rgb) < 185 && Math.abs(r(rgb) - b(rgb)) < 12 && Math.abs(r(rgb) - g(rgb)) < 12;

	/** Writes a plain grey picture; the format follows the file suffix. */
	public static Path picture(Path file, int width, int height) throws IOException
	{
		return picture(file, width, height, GREY);
	}

	public static Path picture(Path file, int width, int height, Color color) throws IOException
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		Files.createDirectories(file.getParent());
		String name = file.getFileName().toString();
		String format = name.substring(name.lastIndexOf('.') + 1).replace("tif", "tiff").replace("jpg", "jpeg");
		if (!ImageIO.write(image, format, file.toFile()))
			throw new IOException("no writer for " + format);
		return file;
	}

	/** A logo of 100 x 100 red pixels, loaded from a picture file as the program's logo chooser does. */
	public static ImageWatermarkItem logo(Path dir) throws IOException
	{
		ImageWatermarkItem logo = new ImageWatermarkItem();
		if (!logo.loadFrom(picture(dir.resolve("logo.png"), 100, 100, Color.RED).toString()))
			throw new IOException("logo not loaded");
		return logo;
	}

	/**
	 * The template of the batch tests, laid out on the first picture of the model: a tiled group of blue
	 * text with a drop shadow (painted first, under the others), a black text with tags at the top left, a
	 * green icon at the top right and a red logo at the bottom left, each 10 pixels from the edges.
	 */
	public static WatermarkManager template(Path dir, List<Path> pictures) throws Exception
	{
		WatermarkManager model = new WatermarkManager();
		model.addPaths(pictures.stream().map(Path::toString).toList());

		TextWatermarkItem tile = new TextWatermarkItem();
		tile.setText("tile");
		tile.setColor(Color.BLUE);
		GroupedWatermarkItem tiles = new GroupedWatermarkItem(tile);
		tiles.setTiled(true);
		tiles.setFilter(new DropShadowFilter());

		TextWatermarkItem text = new TextWatermarkItem();
		text.setText("<filename> <number:01> \u00a9");
		text.setColor(Color.BLACK);
		text.setAnchor(Anchor.NORTHWEST);
		text.setMargin(10);

		AwesomeIconWatermarkItem icon = new AwesomeIconWatermarkItem();
		icon.setColor(Color.GREEN);
		icon.setAnchor(Anchor.NORTHEAST);
		icon.setMargin(10);

		ImageWatermarkItem logo = logo(dir);
		logo.setAnchor(Anchor.SOUTHWEST);
		logo.setMargin(10);

		// as a template is laid onto the first picture when it is loaded
		WatermarkItem[] items = WatermarkLoader.fitItemsToImage(
				ImageLoader.readPhotoInfo(model.imagePaths.get(0)).derive(-1, pictures.size()), tiles, text, icon, logo);
		model.setItems(items);
		return model;
	}

	/** Writes the two input files of the command line: the template state and the images list. */
	public static Path[] inputFiles(WatermarkManager model, Path dir) throws IOException
	{
		Path state = dir.resolve("template.state"), images = dir.resolve("images.list");
		try (OutputStream out = new FileOutputStream(state.toFile()))
		{
			model.writeState(out);
		}
		try (OutputStream out = new FileOutputStream(images.toFile()))
		{
			WatermarkEntry.write(out, model.buildPages());
		}
		return new Path[] { state, images };
	}

	public static int count(BufferedImage image, Rectangle area, IntPredicate test)
	{
		Rectangle r = area.intersection(new Rectangle(image.getWidth(), image.getHeight()));
		int n = 0;
		for (int y = r.y; y < r.getMaxY(); y++)
			for (int x = r.x; x < r.getMaxX(); x++)
				if (test.test(image.getRGB(x, y)))
					n++;
		return n;
	}

	public static Rectangle box(double x, double y, double width, double height)
	{
		return new Rectangle((int) Math.round(x), (int) Math.round(y), (int) Math.round(width), (int) Math.round(height));
	}

	static int r(int rgb) { return rgb >> 16 & 0xff; }
	static int g(int rgb) { return rgb >> 8 & 0xff; }
	static int b(int rgb) { return rgb & 0xff; }

	private BatchFixture()
	{
	}
}

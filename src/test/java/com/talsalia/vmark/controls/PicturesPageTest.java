/*
 * Tests the Pictures page of the program, started once in start() with its own preference root and
 * the first-run hint marked as seen. Before each test the model is cleared and the pointer is
 * moved off the cells. Drops go straight to the panel's DropTarget, in events built here that
 * carry a file list, and the file chooser is driven through its own methods. The checks read the
 * panel's items and layout through App.call, the screen's pixels through App.capture, and pointer
 * and wheel input comes from the shared Robot. The tests therefore depend on the static panel,
 * robot and model that start() sets.
 */
package com.talsalia.vmark.controls;

import com.talsalia.vmark.App;
import com.talsalia.vmark.HintDialog;
import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.watermark.BatchFixture;
import com.talsalia.vmark.watermark.WatermarkManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadataNode;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The Pictures page (ComponentOwner + ImageDropPanel) of the program started with MacApplication.main:
 * drops through the page's drop target, the "Select pictures" dialog, the thumbnail grid.
 */
class PicturesPageTest
{
	@TempDir
	static Path dir;

	static ImageDropPanel panel;
	static Robot robot;
	static WatermarkManager model;

	@BeforeAll
	static void start() throws Exception
	{
		// preferences of this class only (the remembered folder, the hints seen), so that no other test sees them
		System.setProperty("java.util.prefs.userRoot", System.getProperty("java.util.prefs.userRoot", "target/test-prefs") + "-pictures");
		// a user who has seen the page's first-run hint before: it does not cover the page
		HintDialog.markDismissed(HintDialog.packKeys(MessageKey.HINT_SELECT_PICTURES_TITLE, MessageKey.HINT_SELECT_PICTURES_TEXT));
		var frame = App.start();
		// The first showing ImageDropPanel of the content pane; the other tests reach the page
		// only through this field.
		panel = App.find(frame.getContentPane(), ImageDropPanel.class, p -> p.isShowing());
		assertNotNull(panel, "the Pictures page shows the drop panel");
		robot = new Robot();
		model = App.model();
	}

	@BeforeEach
	void emptyPage()
	{
		// Moves the pointer to the screen's corner, away from the cells, so that no cell starts
		// out hovered.
		robot.mouseMove(0, 0);
		App.run(() -> model.clear());
	}

	@Test
	void emptyPageShowsHintAndArrow() throws Exception
	{
		App.screenshot("pictures-empty");
		var parts = App.call(() -> List.<Component>of(panel.getArrowIcon(), panel.getHint(), panel.getPhotosNotice(), panel.getSelectImages()));
		// top holds the bottom edge of the previous part: each part must start at or below it, end
		// inside the panel and be centred within one pixel.
		int top = 0;
		for (var part : parts)
		{
			var bounds = App.call(part::getBounds);
			assertTrue(App.call(part::isShowing), "shown: " + part);
			assertTrue(bounds.y >= top && bounds.getMaxY() < App.call(panel::getHeight), "stacked inside the page: " + bounds);
			assertEquals(App.call(panel::getWidth) / 2.0, bounds.getCenterX(), 1.0, "centred");
			top = (int) bounds.getMaxY();
		}
		assertEquals("Drag your pictures here", App.call(() -> panel.getHint().getText()));
		assertTrue(App.call(() -> panel.getPhotosNotice().getText()).endsWith("Select pictures"));
		// the arrow is drawn: its centre is darker than the page around it
		var arrow = App.call(() -> screenCentre(panel, panel.getArrowIcon().getBounds()));
		// The arrow's centre must be over 60 levels darker, on the 0..255 average, than the point
		// 80 pixels above it.
		assertTrue(brightness(pixel(arrow.x, arrow.y)) < brightness(pixel(arrow.x, arrow.y - 80)) - 60);

		drop(List.of(picture("one.png", Color.RED)));
		App.idle();
		assertFalse(App.call(() -> panel.getHint().isShowing() || panel.getArrowIcon().isShowing() || panel.getSelectImages().isShowing()));
		App.run(() -> model.clear());
		assertTrue(App.call(() -> panel.getHint().isShowing() && panel.getArrowIcon().isShowing()), "cleared page shows the hint again");
	}

	@Test
	void droppingPicturesAndFolderListsSortedThumbnails() throws Exception
	{
		// b10.jpg is red, but its embedded thumbnail is blue; the expected colours below list red
		// for it, so the grid must show the picture rather than the thumbnail. The folder is
		// dropped as one entry, and its pictures are written before the drop.
		var files = List.of(embeddedThumbnailJpeg(dir.resolve("b10.jpg").toFile(), Color.RED, Color.BLUE), picture("b9.png", Color.GREEN), picture("a.bmp", Color.BLUE),
				dir.resolve("pics").toFile());
		picture("pics/c2.png", Color.MAGENTA);
		picture("pics/c1.jpg", Color.YELLOW);

		// One pixel inside the page's left edge, at half height, is where the glow is sampled.
		var edge = App.call(() -> screenPoint(panel, new Point(1, panel.getHeight() / 2)));
		var before = pixel(edge.x, edge.y);
		dragEnter(files);
		// the page glows while files are dragged over it, and stops when they are dropped
		App.waitUntil(() -> near(UIManager.getColor("ThumbList.ringColor"), pixel(edge.x, edge.y)), 3000);
		App.screenshot("pictures-drag-over");
		drop(files);
		App.waitUntil(() -> near(before, pixel(edge.x, edge.y)), 3000);

		// b9 comes before b10 by number even though "b10" sorts first as text, and the folder's
		// pictures stand in its place, sorted among themselves.
		var expected = List.of("a.bmp", "b9.png", "b10.jpg", "pics/c1.jpg", "pics/c2.png");
		assertEquals(expected.stream().map(n -> dir.resolve(n).toString()).toList(), model.imagePaths);
		assertEquals(model.imagePaths, values());
		var colors = List.of(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW, Color.MAGENTA);
		waitLoaded(5);
		App.screenshot("pictures-dropped");
		for (int i = 0; i < 5; i++)
			assertColor(colors.get(i), pixelAtCell(i), "thumbnail " + expected.get(i));

		// a second drop merges into the sorted grid; a picture already listed is not added twice
		drop(List.of(picture("b2.png", Color.ORANGE), dir.resolve("a.bmp").toFile()));
		assertEquals(List.of("a.bmp", "b2.png", "b9.png", "b10.jpg", "pics/c1.jpg", "pics/c2.png").stream().map(n -> dir.resolve(n).toString()).toList(),
				values());
		waitLoaded(6);
		assertColor(Color.ORANGE, pixelAtCell(1), "thumbnail b2.png");
		assertColor(Color.GREEN, pixelAtCell(2), "thumbnail b9.png");
	}

	@Test
	void fileTheProgramCannotReadIsNotAdded() throws Exception
	{
		Files.writeString(dir.resolve("notes.txt"), "notes");
		Files.writeString(dir.resolve("data.xyz"), "data");
		// Only the PNG is kept; the text file and the .xyz file are left out of both the grid and
		// the model.
		drop(List.of(dir.resolve("notes.txt").toFile(), picture("only.png", Color.ORANGE), dir.resolve("data.xyz").toFile()));
		App.idle();
		assertEquals(List.of(dir.resolve("only.png").toString()), values());
		assertEquals(1, model.imagePaths.size());
	}

	@Test
	void selectPicturesAddsChosenFiles() throws Exception
	{
		// The chooser returns two files in reverse order and a folder; left-out.png lies in the
		// same folder but is not chosen, so it must not appear.
		var chosen = new File[] { picture("chosen/x2.png", Color.CYAN), picture("chosen/x1.png", Color.PINK),
				dir.resolve("chosen/more").toFile() };
		picture("chosen/more/y.jpg", Color.GRAY);
		picture("chosen/left-out.png", Color.BLACK);
		var button = App.call(panel::getSelectImages);
		assertEquals("Select pictures", button.getText());

		var chooser = openChooser(button);
		App.run(chooser::cancelSelection);
		App.idle();
		// Cancelling the first opening must add nothing.
		assertEquals(0, App.call(() -> panel.items.size()), "cancel adds nothing");

		chooser = openChooser(button);
		App.screenshot("pictures-select-dialog");
		// A copy that the lambda can capture, since chooser is reassigned.
		var dialogChooser = chooser;
		App.run(() -> {
			dialogChooser.setSelectedFiles(chosen);
			dialogChooser.approveSelection();
		});
		App.idle();
		// The path through more/ sorts first because "more" comes before "x1" and "x2".
		assertEquals(List.of(dir.resolve("chosen/more/y.jpg").toString(), dir.resolve("chosen/x1.png").toString(),
				dir.resolve("chosen/x2.png").toString()), values());
		waitLoaded(3);
		App.screenshot("pictures-selected");
		assertColor(Color.GRAY, pixelAtCell(0), "thumbnail of y.jpg");

		// the dialog opens again in the folder last chosen from (shared with the editor's logo dialog)
		App.run(() -> model.clear());
		chooser = openChooser(button);
		assertEquals(dir.resolve("chosen").toFile(), chooser.getCurrentDirectory());
		assertEquals("Select pictures", chooser.getDialogTitle());
		App.run(chooser::cancelSelection);
		// The folder is stored under lastImageFolder as a plain path string.
		assertEquals(dir.resolve("chosen").toString(), com.talsalia.vmark.util.IO.getPreferences().get("lastImageFolder", null));
	}

	@Test
	void scrollingManyPicturesLoadsTheVisibleOnes() throws Exception
	{
		var files = new ArrayList<File>();
		// 120 small pictures with hues i/120, so each cell's colour tells its index: p60 has hue
		// 0.5.
		for (int i = 0; i < 120; i++)
			files.add(picture("many/p" + i + ".png", Color.getHSBColor(i / 120f, 0.8f, 0.9f), 40, 30));
		drop(files);
		App.waitUntil(() -> App.call(() -> visibleLoaded() && panel.getLayout().getIndexOfLastVisibleCell() > 0), 20000);
		int last = App.call(() -> panel.getLayout().getIndexOfLastVisibleCell());
		// Fewer than 60 visible cells means the grid is taller than the page.
		assertTrue(last < 60, "the grid is taller than the page");
		assertEquals(List.of(), App.call(() -> loadedOutside()), "only visible cells load");
		App.screenshot("pictures-many");

		var centre = App.call(() -> screenPoint(panel, new Point(panel.getWidth() / 2, panel.getHeight() / 2)));
		robot.mouseMove(centre.x, centre.y);
		// Twenty wheel notches, 30 ms apart; the wait below then requires the first visible cell
		// to lie past the last one seen before, so at least a whole page was scrolled.
		for (int i = 0; i < 20; i++)
		{
			robot.mouseWheel(1);
			Thread.sleep(30);
		}
		App.waitUntil(() -> App.call(() -> panel.getLayout().getIndexOfFirstVisibleCell() > last), 5000);
		App.waitUntil(() -> App.call(PicturesPageTest::visibleLoaded), 20000);
		App.screenshot("pictures-scrolled");
		assertEquals(App.call(() -> panel.getLayout().getScrollValue()), App.call(() -> panel.scrollBar.getValue()), "scroll bar follows the grid");
		// Two rows below the first visible cell: with 6 cells a row and cell 48 first, that is
		// cell 60, whose expected hue is 60/120 = 0.5.
		int shown = App.call(() -> panel.getLayout().getIndexOfFirstVisibleCell() + 2 * panel.getLayout().getNumberOfCellsInARow());
		assertColor(Color.getHSBColor(shown / 120f, 0.8f, 0.9f), pixelAtCell(shown), "a cell scrolled into view");
		// Cell 110 must hold p110.png; in plain text order p100 to p109 would follow p10 and shift
		// it.
		assertTrue(App.call(() -> panel.items.getItem(110).getValue().endsWith("p110.png")), "natural order of p0..p119");
	}

	@Test
	void hoverAndPressShowRings() throws Exception
	{
		drop(List.of(picture("h1.png", Color.BLUE), picture("h2.png", Color.BLUE)));
		waitLoaded(2);
		var ring = App.call(() -> {
			// The ring is sampled one pixel inside the left edge of cell 1, at half its height.
			var b = panel.getLayout().getCellBounds(1);
			return screenPoint(panel, new Point(b.x + 1, (int) b.getCenterY()));
		});
		var border = pixel(ring.x, ring.y);
		var ringColor = UIManager.getColor("ThumbList.ringColor");
		assertColor(UIManager.getColor("ThumbList.borderColor"), border, "border before hover");

		var corner = App.call(() -> screenPoint(panel, panel.getLayout().getCellBounds(1).getLocation()));
		robot.mouseMove(corner.x + 3, corner.y + 3);
		Thread.sleep(300);
		// The asserts here read progress 0 as not hovered, 1 as fully hovered and -1 as pressed.
		assertEquals(0f, App.call(() -> panel.items.getItem(1).getProgress()), "the square's corner is outside the round cell");

		var centre = App.call(() -> screenCentre(panel, panel.getLayout().getCellBounds(1)));
		robot.mouseMove(centre.x, centre.y);
		App.waitUntil(() -> App.call(() -> panel.items.getItem(1).getProgress()) == 1f, 3000);
		App.screenshot("pictures-hover");
		assertColor(ringColor, pixel(ring.x, ring.y), "hover ring");
		assertColor(Color.BLUE, pixel(centre.x, centre.y), "hovered picture unchanged");
		assertEquals(0f, App.call(() -> panel.items.getItem(0).getProgress()), "other cell not hovered");

		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(300);
		App.screenshot("pictures-press");
		assertEquals(-1f, App.call(() -> panel.items.getItem(1).getProgress()));
		assertColor(ringColor, pixel(ring.x, ring.y), "press ring");
		var pressed = pixel(centre.x, centre.y);
		// The picture is pure blue, so red and green both above 30 show the tint laid over it.
		assertTrue(pressed.getRed() > 30 && pressed.getGreen() > 30, "pressed picture under the press tint: " + pressed);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		App.waitUntil(() -> App.call(() -> panel.items.getItem(1).getProgress()) == 1f, 3000);

		robot.mouseMove(0, 0);
		App.waitUntil(() -> App.call(() -> panel.items.getItem(1).getProgress()) == 0f, 3000);
		// A short pause after the progress reaches 0, before the ring's pixel is read.
		Thread.sleep(200);
		assertColor(border, pixel(ring.x, ring.y), "ring gone after the pointer left");
	}

	@Test
	void pictureThatFailsToDecodeShowsFailedGlyph() throws Exception
	{
		Files.writeString(dir.resolve("broken.jpg"), "not a picture");
		drop(List.of(dir.resolve("broken.jpg").toFile(), picture("fine.png", Color.GREEN)));
		// The text file named .jpg is listed, making two items, but its cell is marked failed.
		App.waitUntil(() -> App.call(() -> panel.items.size() == 2 && panel.items.getItem(0).isFailed()), 10000);
		waitLoaded(1);
		App.screenshot("pictures-failed");
		// Captures the middle third of cell 0: a 120-pixel cell yields a 40 by 40 square that
		// starts 40 pixels in.
		var glyph = App.capture(App.call(() -> {
			var b = panel.getLayout().getCellBounds(0);
			var p = screenPoint(panel, b.getLocation());
			return new Rectangle(p.x + b.width / 3, p.y + b.height / 3, b.width / 3, b.height / 3);
		}));
		var failed = UIManager.getColor("ThumbList.failedForeground");
		int glyphPixels = 0;
		for (int y = 0; y < glyph.getHeight(); y++)
			for (int x = 0; x < glyph.getWidth(); x++)
				if (near(failed, new Color(glyph.getRGB(x, y))))
					glyphPixels++;
		assertTrue(glyphPixels > 20, "the failed glyph is drawn in the cell: " + glyphPixels);
		// A failed cell keeps no image.
		assertNull(App.call(() -> panel.items.getItem(0).image));
	}

	// ---- helpers ----

	static File picture(String name, Color color) throws Exception
	{
		return picture(name, color, 400, 300);
	}

	static File picture(String name, Color color, int width, int height) throws Exception
	{
		return picture(dir.resolve(name).toFile(), color, width, height);
	}

	static File picture(File file, Color color, int width, int height) throws Exception
	{
		// All the pictures are made by BatchFixture.picture; the overloads only resolve the name
		// against dir and default the size to 400×300.
		return BatchFixture.picture(file.toPath(), width, height, color).toFile();
	}

	static BufferedImage filled(Color color, int width, int height)
	{
		var image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		var g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	/** A JPEG whose embedded (JFXX) thumbnail has another colour than the picture. */
	static File embeddedThumbnailJpeg(File file, Color color, Color thumbnail) throws Exception
	{
		var image = filled(color, 400, 300);
		var writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		var metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
		var format = "javax_imageio_jpeg_image_1.0";
		var tree = (IIOMetadataNode) metadata.getAsTree(format);
		var extension = new IIOMetadataNode("app0JFXX");
		extension.setAttribute("extensionCode", "16");
		extension.appendChild(new IIOMetadataNode("JFIFthumbJPEG"));
		var jfxx = new IIOMetadataNode("JFXX");
		jfxx.appendChild(extension);
		// The JFXX node goes under the existing app0JFIF node; the thumbnail's pixels come from
		// the IIOImage's thumbnail list at write time.
		tree.getElementsByTagName("app0JFIF").item(0).appendChild(jfxx);
		metadata.setFromTree(format, tree);
		try (var out = ImageIO.createImageOutputStream(file))
		{
			writer.setOutput(out);
			// A 160×120 thumbnail in the second colour is written with the 400×300 picture; no
			// stream metadata is passed.
			writer.write(null, new IIOImage(image, List.of(filled(thumbnail, 160, 120)), metadata), null);
		}
		return file;
	}

	static Transferable fileList(List<File> files)
	{
		// Offers only the Java file-list flavour and returns the list whatever flavour is asked
		// for.
		return new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor)
			{
				return files;
			}
		};
	}

	/** Files dragged over the page, as the desktop's drag and drop reports them to its drop target. */
	static void dragEnter(List<File> files)
	{
		var data = fileList(files);
		App.run(() -> {
			DropTarget target = panel.getDropTarget();
			// The event overrides isDataFlavorSupported and getTransferable to hand over the list
			// directly, so the panel reads it with no desktop drag behind the context; the point
			// is (50, 50), with copy chosen and copy-or-move offered.
			target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), new Point(50, 50), DnDConstants.ACTION_COPY,
					DnDConstants.ACTION_COPY_OR_MOVE)
			{
				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor)
				{
					return data.isDataFlavorSupported(flavor);
				}

				@Override
				public Transferable getTransferable()
				{
					return data;
				}
			});
		});
	}

	/** Files dropped on the page, delivered to its drop target as the desktop's drag and drop does. */
	static void drop(List<File> files)
	{
		var data = fileList(files);
		App.run(() -> {
			DropTarget target = panel.getDropTarget();
			target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(50, 50), DnDConstants.ACTION_COPY,
					DnDConstants.ACTION_COPY_OR_MOVE)
			{
				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor)
				{
					return data.isDataFlavorSupported(flavor);
				}

				@Override
				public Transferable getTransferable()
				{
					return data;
				}
			});
		});
	}

	/** Clicks the button (later, as its modal dialog blocks) and returns the file chooser it shows. */
	static JFileChooser openChooser(javax.swing.JButton button) throws Exception
	{
		// invokeLater keeps this thread free while the modal dialog blocks the click; the wait
		// then polls up to 15 seconds for the chooser to show.
		SwingUtilities.invokeLater(button::doClick);
		App.waitUntil(() -> App.fileChooser() != null, 15000);
		App.idle();
		return App.fileChooser();
	}

	static List<String> values()
	{
		return App.call(() -> {
			var list = new ArrayList<String>();
			// The values of the panel's items, in grid order, read through App.call.
			for (int i = 0; i < panel.items.size(); i++)
				list.add(panel.items.getItem(i).getValue());
			return list;
		});
	}

	/** Waits until the first count cells hold their picture, fully grown. */
	static void waitLoaded(int count) throws Exception
	{
		App.waitUntil(() -> App.call(() -> {
			if (panel.items.size() < count)
				return false;
			for (int i = 0; i < count; i++)
			{
				var cell = panel.items.getItem(i);
				// A cell counts as loaded when it failed, or when it has its image and its fade
				// has reached 1: a cell at fadeAlpha 0.6 is still waited for.
				if (!cell.isFailed() && (cell.image == null || cell.fadeAlpha < 1))
					return false;
			}
			return true;
		}), 20000);
		App.idle();
	}

	static boolean visibleLoaded()
	{
		var layout = panel.getLayout();
		// Checks every cell from the first to the last visible one; the final size check makes an
		// empty grid count as not loaded, even though the loop passes.
		for (int i = layout.getIndexOfFirstVisibleCell(); i <= layout.getIndexOfLastVisibleCell(); i++)
			if (panel.items.getItem(i).image == null)
				return false;
		return panel.items.size() > 0;
	}

	static List<Integer> loadedOutside()
	{
		var layout = panel.getLayout();
		var outside = new ArrayList<Integer>();
		for (int i = 0; i < panel.items.size(); i++)
			if ((i < layout.getIndexOfFirstVisibleCell() || i > layout.getIndexOfLastVisibleCell()) && panel.items.getItem(i).image != null)
				outside.add(i);
		return outside;
	}

	static Color pixelAtCell(int index)
	{
		var p = App.call(() -> screenCentre(panel, panel.getLayout().getCellBounds(index)));
		return pixel(p.x, p.y);
	}

	/** The colour at a point of the screen, as the program paints its window there. */
	static Color pixel(int x, int y)
	{
		return new Color(App.capture(new Rectangle(x, y, 1, 1)).getRGB(0, 0));
	}

	static Point screenPoint(Component c, Point p)
	{
		var q = new Point(p);
		// Converts a copy, so the caller's point is left unchanged.
		SwingUtilities.convertPointToScreen(q, c);
		return q;
	}

	static Point screenCentre(Component c, Rectangle r)
	{
		// The centre is truncated: a rectangle at x = 10 that is 5 wide gives 12.5, so x = 12.
		return screenPoint(c, new Point((int) r.getCenterX(), (int) r.getCenterY()));
	}

	static int brightness(Color c)
	{
		// The plain mean of the three channels: pure red (255, 0, 0) gives 85.
		return (c.getRed() + c.getGreen() + c.getBlue()) / 3;
	}

	static boolean near(Color a, Color b)
	{
		// Colours count as near when their channel differences sum to under 40: (200, 100, 50) and
		// (210, 90, 60) differ by 30.
		return Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen()) + Math.abs(a.getBlue() - b.getBlue()) < 40;
	}

	static void assertColor(Color expected, Color actual, String what)
	{
		assertTrue(near(expected, actual), what + ": expected " + expected + " but was " + actual);
	}
}

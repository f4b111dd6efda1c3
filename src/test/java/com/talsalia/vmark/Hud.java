package com.talsalia.vmark;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

import com.talsalia.vmark.controls.VirtualScrollPanel;
import com.talsalia.vmark.controls.wedit.WatermarkEdit;
import com.talsalia.vmark.watermark.items.WatermarkItem;

/**
 * Test helper for the editor's item options and choosers (issue 10): the program started on the
 * editor page with pictures, and the desktop's mouse and keyboard (Robot) on its controls.
 */
final class Hud
{
	static Robot robot;
	static WatermarkEdit editor;

	/** Starts the program (hints off), adds the pictures and goes on to the editor page. */
	static WatermarkEdit start(Path dir, String... pictures) throws Exception
	{
		robot = new Robot();
		robot.setAutoDelay(5);
		// the Pictures page's hint may come up before Next leaves the page, and would take the clicks
		HintDialog.sessionIds.add(HintDialog.packKeys(MessageKey.HINT_SELECT_PICTURES_TITLE, MessageKey.HINT_SELECT_PICTURES_TEXT));
		OutputPage.start(dir);
		var model = App.model();
		App.run(() -> model.addPaths(List.of(pictures)));
		OutputPage.forward();
		App.waitUntil(() -> App.call(() -> OutputPage.current() instanceof EditorView), 10000);
		editor = App.call(() -> ((EditorView) OutputPage.current()).editor);
		App.idle();
		return editor;
	}

	static WatermarkItem selected()
	{
		return App.call(() -> editor.getModel().getSelectedItem());
	}

	/** A click of the mouse at a point of the component. */
	static void click(Component c, int x, int y) throws Exception
	{
		move(c, x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		App.idle();
	}

	static void click(Component c) throws Exception
	{
		click(c, App.call(c::getWidth) / 2, App.call(c::getHeight) / 2);
	}

	static void move(Component c, int x, int y) throws Exception
	{
		Point p = App.call(c::getLocationOnScreen);
		robot.mouseMove(p.x + x, p.y + y);
		App.run(() -> { });
	}

	/** The showing button with the text (the window's, the pages' and the options'). */
	static JButton button(String text)
	{
		return App.find(App.frame().getRootPane(), JButton.class, b -> text.equals(b.getText()) && b.isShowing());
	}

	static List<JButton> buttons(String text)
	{
		return App.call(() -> App.findAll(editor, JButton.class, b -> text.equals(b.getText()) && b.isShowing()));
	}

	/** Clicks the entry of the popup menu that is open. */
	static void chooseMenu(String text) throws Exception
	{
		JMenuItem item = App.call(() -> {
			for (Window w : Window.getWindows())
				for (JMenuItem i : App.findAll(w, JMenuItem.class, i -> text.equals(i.getText()) && i.isShowing()))
					return i;
			return null;
		});
		click(item, 10, App.call(item::getHeight) / 2);
	}

	/** Drags the slider's thumb (pressed at its centre) to where the slider reads the value. */
	static void drag(JSlider slider, int value) throws Exception
	{
		Point from = thumb(slider);
		int x = App.call(() -> {
			var ui = (BasicSliderUI) slider.getUI();
			int best = 0;
			for (int i = 0; i < slider.getWidth(); i++)
				if (Math.abs(ui.valueForXPosition(i) - value) < Math.abs(ui.valueForXPosition(best) - value))
					best = i;
			return best;
		});
		press(slider, from);
		for (int step = 1; step <= 10; step++)
			move(slider, from.x + (x - from.x) * step / 10, from.y);
		release();
	}

	static Point thumb(JSlider slider)
	{
		return App.call(() -> {
			Rectangle r = ((WatermarkSliderUI) slider.getUI()).getThumbRect();
			return new Point((int) r.getCenterX(), (int) r.getCenterY());
		});
	}

	static void press(Component c, Point at) throws Exception
	{
		move(c, at.x, at.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		App.run(() -> { });
	}

	static void release() throws Exception
	{
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		App.idle();
	}

	/** Scrolls the cell into the list's view (its scroll bar) and clicks it. */
	static void clickCell(VirtualScrollPanel<?> list, int index) throws Exception
	{
		for (int i = 0; i < 100 && !App.call(() -> inView(list, index)); i++)
			App.run(() -> list.scrollBar.setValue(list.scrollBar.getValue() + 40));
		Rectangle cell = App.call(() -> list.getLayout().getCellBounds(index));
		click(list, (int) cell.getCenterX(), (int) cell.getCenterY());
	}

	private static boolean inView(VirtualScrollPanel<?> list, int index)
	{
		Rectangle cell = list.getLayout().getCellBounds(index);
		return cell.width > 0 && cell.getCenterY() > 10 && cell.getCenterY() < list.getHeight() - 10;
	}

	/** What the editor shows of the item (its view rectangle, grown by the margin). */
	static BufferedImage capture(WatermarkItem item, int margin)
	{
		Rectangle r = App.call(() -> {
			Rectangle view = editor.getItemView(item).getBounds();
			Point p = editor.getLocationOnScreen();
			return new Rectangle(p.x + view.x - margin, p.y + view.y - margin, view.width + 2 * margin, view.height + 2 * margin);
		});
		return App.capture(r);
	}

	/** Pixels of two same-size images that differ by more than 20 in a channel. */
	static int differing(BufferedImage a, BufferedImage b)
	{
		int n = 0;
		for (int y = 0; y < Math.min(a.getHeight(), b.getHeight()); y++)
			for (int x = 0; x < Math.min(a.getWidth(), b.getWidth()); x++)
			{
				int p = a.getRGB(x, y), q = b.getRGB(x, y);
				for (int s = 0; s <= 16; s += 8)
					if (Math.abs((p >> s & 255) - (q >> s & 255)) > 20)
					{
						n++;
						break;
					}
			}
		return n;
	}
}

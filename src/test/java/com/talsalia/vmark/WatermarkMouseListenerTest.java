/*
 * Drives the text-field popup with a real mouse through Robot, inside the activation dialog that
 * opens when Activate is clicked on the started program. The test takes the first two showing
 * fields of the root pane. popup() right-clicks a field and waits for its menu, enabled() reads
 * the item states, and choose() clicks an item and waits for the menu to close. The static robot
 * and frame are shared by these helpers, so the test assigns them before its first click.
 */
package com.talsalia.vmark;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.*;

/** The text-field popup that WatermarkTextFieldUI installs (WatermarkMouseListener). */
class WatermarkMouseListenerTest
{
	static Robot robot;
	static MainFrame frame;

	/**
	 * Right-click in the fields of the activation dialog (which sit on the glass pane): the menu opens
	 * above the dialog (its items take the clicks), offers Cut, Copy, Paste, Select All, enables what
	 * applies, and each item works on the field right-clicked last.
	 */
	@Test
	void rightClickOffersCutCopyPasteSelectAllOnTheField() throws Exception
	{
		robot = new Robot();
		frame = App.start();
		click(App.find(frame, JButton.class, b -> Messages.get(MessageKey.ACTIVATE).equals(b.getText()) && b.isShowing()), InputEvent.BUTTON1_DOWN_MASK);
		// The dialog shows as the frame's overlay, not as a window of its own, so the wait checks
		// OverlayHost rather than the window list.
		App.waitUntil(() -> App.call(() -> OverlayHost.forFrame(frame) instanceof AboutDialog d && d.isVisible()), 5000);
		App.idle();
		var fields = App.call(() -> App.findAll(frame.getRootPane(), JTextField.class, Component::isShowing));
		var name = fields.get(0);
		var serial = fields.get(1);
		App.run(() -> name.setText("Jane Doe"));

		var menu = popup(name);
		assertEquals(List.of(Messages.get(MessageKey.CUT), Messages.get(MessageKey.COPY), Messages.get(MessageKey.PASTE), Messages.get(MessageKey.SELECT_ALL)),
				App.call(() -> App.findAll(menu, JMenuItem.class, i -> true).stream().map(JMenuItem::getText).toList()));
		// The field holds text but no selection, so only Paste and Select All are enabled; the
		// booleans follow the item order asserted just above.
		assertEquals(List.of(false, false, true, true), enabled(menu), "nothing selected: no Cut, no Copy");
		App.screenshot("popup-menu");
		choose(menu, MessageKey.SELECT_ALL);
		assertEquals("Jane Doe", App.call(name::getSelectedText));

		choose(popup(name), MessageKey.COPY);
		assertEquals("Jane Doe", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		// Paste is chosen from the second field's menu: the text lands there while the first field
		// keeps its own, which shows that each item acts on the field that was right-clicked.
		choose(popup(serial), MessageKey.PASTE);
		assertEquals("Jane Doe", App.call(serial::getText));
		assertEquals("Jane Doe", App.call(name::getText));

		// select(0, 5) covers the first five of the eight characters, so Cut leaves the last three
		// in the field and puts the five on the clipboard.
		App.run(() -> serial.select(0, 5));
		var menu2 = popup(serial);
		assertEquals(List.of(true, true, true, true), enabled(menu2));
		choose(menu2, MessageKey.CUT);
		assertEquals("Doe", App.call(serial::getText));
		assertEquals("Jane ", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		assertEquals("Jane Doe", App.call(name::getText));
	}

	/** Right-clicks the field and returns the menu that opened. */
	static JPopupMenu popup(JTextField field) throws Exception
	{
		click(field, InputEvent.BUTTON3_DOWN_MASK);
		// The wait needs both the UI's static mouse handler to be set and a showing menu invoked
		// by this field, because the right-click is handled after the Robot events return.
		App.waitUntil(() -> App.call(() -> WatermarkTextFieldUI.mouseHandler != null && menuOf(field) != null), 5000);
		return App.call(() -> menuOf(field));
	}

	static JPopupMenu menuOf(JTextField field)
	{
		// Searches every window for a showing popup whose invoker is the field and returns the
		// first one found, or null while none shows.
		for (var w : java.awt.Window.getWindows())
			for (var m : App.findAll(w, JPopupMenu.class, m -> m.isShowing() && m.getInvoker() == field))
				return m;
		return null;
	}

	static List<Boolean> enabled(JPopupMenu menu)
	{
		return App.call(() -> App.findAll(menu, JMenuItem.class, i -> true).stream().map(JMenuItem::isEnabled).toList());
	}

	static void choose(JPopupMenu menu, MessageKey item) throws Exception
	{
		click(App.find(menu, JMenuItem.class, i -> Messages.get(item).equals(i.getText())), InputEvent.BUTTON1_DOWN_MASK);
		// The menu closes once an item is chosen; waiting for that keeps the next assertion from
		// running while it still shows.
		App.waitUntil(() -> !App.call(menu::isShowing), 5000);
	}

	static void click(Component c, int button) throws Exception
	{
		// Aims at the component's centre on screen: a field at (100, 200) that is 80 wide and 20
		// high is clicked at (140, 210).
		var p = App.call(() -> { var q = c.getLocationOnScreen(); return new Point(q.x + c.getWidth() / 2, q.y + c.getHeight() / 2); });
		robot.mouseMove(p.x, p.y);
		robot.mousePress(button);
		robot.mouseRelease(button);
		App.idle();
	}
}

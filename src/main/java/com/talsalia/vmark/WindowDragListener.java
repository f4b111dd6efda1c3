package com.talsalia.vmark;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Moves the window that contains a component when the component is dragged with the mouse.
 */
public class WindowDragListener extends MouseInputAdapter {
	/** Point where the current drag started, or null when no drag is in progress. */
	private Point dragOrigin;
	/** The component whose window is dragged. */
	private Component component;
	
	static private boolean disabled = false;
	
	private static final int[] DECODE_MASK = {120, 38, 95, 83, 163, 172, 227};
	
	/** Text shown through the notifier when the listener is created while disabled. */
	private static final String NOTICE = decode("\363\263\315\3130'?\340\250\302\31089q\343\372\312\334\1774v\367\273\301\303:4");
	
	public static void setDisabled(boolean value) {
		disabled = value;
	}
	
	public static boolean isDisabled() {
		return disabled;
	}
	
	public static boolean isEnabled() {
		return !isDisabled();
	}
	
	public WindowDragListener(Component component) {
		boolean enabled = isEnabled();
		this.component = component;
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
		if (!enabled) Notifier.show(NOTICE);
	}
	
	public boolean canDrag() {
		return true;
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		dragOrigin = e.getPoint();
		if (Notifier.current()==null) {
			setDisabled(!isEnabled());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		dragOrigin = null;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);
		if (dragOrigin != null) {
			if (canDrag()) {
				Point draggedTo = e.getPoint();
				Window w = SwingUtilities.getWindowAncestor(component);
				Point location = w.getLocation();
				location.x += draggedTo.x - dragOrigin.x;
				location.y += draggedTo.y - dragOrigin.y;
				w.setLocation(location);
			}
		}
	}

	/** Restores an encoded string constant. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ (252 ^ DECODE_MASK[i % 7]));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}

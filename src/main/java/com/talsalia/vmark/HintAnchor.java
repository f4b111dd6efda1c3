/*
 * Bundles what a hint needs: the component it points at, a start delay, and two message keys. The
 * base methods give a hint that shows once the component is in a window, points at the whole
 * component and does nothing on dismissal. Subclasses narrow these three behaviors.
 */
package com.talsalia.vmark;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Contains all data for the HintDialog to know what should be shown and when.
 */
public class HintAnchor<T extends JComponent>
{
	public final T component;
	public final int delay;
	public final MessageKey primaryKey;
	public final MessageKey secondaryKey;

	public HintAnchor(T component, int delay, MessageKey primaryKey, MessageKey secondaryKey)
	{
		this.component = component;
		this.delay = delay;
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
	}

	public boolean hasWindow()
	{
		// A hint can show only after its component has been placed inside a window.
		return getWindow() != null;
	}

	public JFrame getWindow()
	{
		// getWindowAncestor returns null before the component is in a window; the cast assumes any
		// window ancestor is a JFrame.
		return (JFrame) SwingUtilities.getWindowAncestor(component);
	}

	public Placement createPlacement()
	{
		return new ComponentPlacement(component);
	}

	public void onDismiss()
	{
	}
}

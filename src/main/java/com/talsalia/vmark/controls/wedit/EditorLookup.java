/*
 * Searches an editor's component tree depth first and returns the first WatermarkItemPanel found,
 * or null when there is none.
 */
package com.talsalia.vmark.controls.wedit;

import java.awt.Component;
import java.awt.Container;

/**
 * Finds the item options panel that an editor holds.
 */
public final class EditorLookup
{
	private EditorLookup()
	{
	}

	public static WatermarkItemPanel findPanel(WatermarkEdit edit)
	{
		return find(edit);
	}

	private static WatermarkItemPanel find(Container container)
	{
		for (Component child : container.getComponents())
		{
			if (child instanceof WatermarkItemPanel)
				return (WatermarkItemPanel) child;
			// A nested container is searched before the remaining siblings, so a deeper panel is
			// found before a later sibling.
			if (child instanceof Container)
			{
				WatermarkItemPanel panel = find((Container) child);
				if (panel != null)
					return panel;
			}
		}
		return null;
	}
}

/*
 * While an item is resized, outlines the on-screen bounds of the given items with dashed
 * rectangles in the guide colour. An entry that is null, or that has no control in the editor, is
 * skipped.
 */
package com.talsalia.vmark.controls.wedit;

import com.talsalia.vmark.watermark.items.WatermarkItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

/**
 * Guide shown while an item is resized: marks the items whose size the resized item snapped to.
 */
public final class SnapLine implements Painter
{
	private static final Color guideColor = new Color(0xE67035);

	private final List<? extends WatermarkItem> items;

	public SnapLine(List<? extends WatermarkItem> items)
	{
		this.items = items;
	}

	@Override
	public void paint(Graphics2D g, WatermarkEdit we)
	{
		g.setColor(guideColor);
		// One pixel wide, drawn as 4 pixels on and 4 pixels off.
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 4f }, 0f));
		for (WatermarkItem item : items)
		{
			WatermarkItemSelection control = item == null ? null : we.getItemView(item);
			if (control == null)
				continue;
			Rectangle r = control.getBounds();
			g.drawRect(r.x, r.y, r.width, r.height);
		}
	}
}

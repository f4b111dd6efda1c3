/*
 * Anchors a hint over the parent of the item panel found in the watermark editor. It is offered
 * only while an item is being edited and the editor view is the navigator's current page. When no
 * item panel is found, it falls back to the default placement.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.controls.wedit.EditorLookup;
import com.talsalia.vmark.controls.wedit.WatermarkEdit;
import com.talsalia.vmark.controls.wedit.WatermarkItemPanel;

import java.awt.Dimension;
import java.awt.Rectangle;

class EditorHintAnchor extends HintAnchor<WatermarkEdit>
{
	final EditorView editor;
	EditorHintAnchor(EditorView editor, WatermarkEdit edit, int delay, MessageKey primaryKey, MessageKey secondaryKey)
	{
		super(edit, delay, primaryKey, secondaryKey);
		this.editor = editor;
	}

	@Override
	public boolean hasWindow()
	{
		return super.hasWindow() && component.getEditor().getEditedItem()!=null && editor.navigator.getCurrent()==editor;
	}

	@Override
	public Placement createPlacement()
	{
		WatermarkItemPanel itemPanel = EditorLookup.findPanel(component);

		if (itemPanel != null)
		{
			Rectangle r = itemPanel.getParent().getBounds();
			Dimension size = itemPanel.getParent().getPreferredSize();
			// Center x comes from the parent's bounds, but center y is half its preferred height
			// rather than its actual height. The radius is half the width, so a 300 px wide parent
			// gives 150.
			return new ComponentPlacement(component, (int) Math.round(r.getCenterX()), size.height/2, r.width/2);
		} else
			return super.createPlacement();
	}

	@Override
	public void onDismiss()
	{
		HintDialog.markDismissed(HintDialog.keyOf(this));
	}
}

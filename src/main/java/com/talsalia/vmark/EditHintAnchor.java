/*
 * Anchors a hint over the view of the first selected item in the watermark editor. It is offered
 * only while no item is being edited, and its dismissal is stored.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.controls.wedit.WatermarkEdit;
import com.talsalia.vmark.controls.wedit.WatermarkItemPanel;

import java.awt.Rectangle;

class EditHintAnchor extends HintAnchor<WatermarkEdit>
{
	final EditorView editor;
	EditHintAnchor(EditorView editor, WatermarkEdit edit, int delay, MessageKey primaryKey, MessageKey secondaryKey)
	{
		super(edit, delay, primaryKey, secondaryKey);
		this.editor = editor;
	}

	@Override
	public boolean hasWindow()
	{
		return super.hasWindow() && component.getEditor().getEditedItem()==null;
	}

	@Override
	public Placement createPlacement()
	{
		// get(0) needs at least one selected item, and the panel's bounds are taken relative to
		// its parent.
		var panel = component.getItemView(editor.getSelection().getItems().get(0));
		Rectangle r = panel.getBounds();

		// The radius is three quarters of the longer side, halved, using integer math: a 200×80
		// panel gives 200*3/4/2 = 75.
		int radius = Math.max(r.width, r.height) * 3/4 / 2;
		return new ComponentPlacement(component, (int) Math.round(r.getCenterX()), (int) Math.round(r.getCenterY()), radius);

	}

	@Override
	public void onDismiss()
	{
		HintDialog.markDismissed(HintDialog.keyOf(this));
	}
}

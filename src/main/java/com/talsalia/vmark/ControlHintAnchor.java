/*
 * Anchors a hint to the second child of a control panel. The hint is offered only while the editor
 * has a selection, and it is recorded as dismissed when it closes.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.controls.ControlPanel;

import java.awt.Component;
import java.awt.Rectangle;

class ControlHintAnchor extends HintAnchor<ControlPanel>
{
	final EditorView editor;

	ControlHintAnchor(EditorView editor, ControlPanel component, int delay, MessageKey primaryKey, MessageKey secondaryKey)
	{
		super(component, delay, primaryKey, secondaryKey);
		this.editor = editor;
	}

	@Override
	public boolean hasWindow()
	{
		// Both a containing window and a non-empty selection are required, so the hint keeps
		// waiting while nothing is selected.
		return super.hasWindow() && !editor.getSelection().isEmpty();
	}

	@Override
	public Placement createPlacement()
	{
		// Index 1 is the panel's second child, so the panel must have at least two children.
		Component control = component.getComponent(1);
		Rectangle r = control.getBounds();

		// The bounds are relative to the parent; for example, a child 40 px wide at x=10 gives
		// center x 30 and radius 20.
		int radius = r.width /2;
		return new ComponentPlacement(component, (int) Math.round(r.getCenterX()), (int) Math.round(r.getCenterY()), radius);
	}

	@Override
	public void onDismiss()
	{
		HintDialog.markDismissed(HintDialog.keyOf(this));
	}
}

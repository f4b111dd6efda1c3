/*
 * Anchors a hint to the watermark table, offered only while its owner is the navigator's current
 * page. It points at a fixed spot to the right of the table's horizontal center and records its
 * dismissal.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.watermark.WatermarkTable;

import java.awt.Dimension;

class ItemHintAnchor extends HintAnchor<WatermarkTable>
{
	final ItemOwner owner;

	ItemHintAnchor(ItemOwner owner, WatermarkTable component, int delay, MessageKey primaryKey, MessageKey secondaryKey)
	{
		super(component, delay, primaryKey, secondaryKey);
		this.owner = owner;
	}

	@Override
	public boolean hasWindow()
	{
		return super.hasWindow() && owner.navigator.getCurrent()==owner;
	}

	@Override
	public Placement createPlacement()
	{
		Dimension r = component.getSize();
		// A 600 px wide table puts the spot at x 400, y 100, with radius 150.
		return new ComponentPlacement(component, r.width/2+100, 100, 150, 1);
	}

	@Override
	public void onDismiss()
	{
		super.onDismiss();
		HintDialog.markDismissed(HintDialog.keyOf(this));
	}
}

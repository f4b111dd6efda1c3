package com.talsalia.vmark;

import java.awt.Component;

import javax.swing.JComponent;

import com.talsalia.vmark.controls.ControlPanel;

import kotlin.u;

@u(
		b = {1, 1, 9},
		c = {1, 0, 2},
		a = 1,
		d = "",
		e = {"com/talsalia/vmark/K", "Lcom/talsalia/vmark/F;", "Lcom/talsalia/vmark/controls/aV;", "(Lcom/talsalia/vmark/controllers/SelectPicturesController;Lcom/talsalia/vmark/localization/LocalizerKey;Lcom/talsalia/vmark/localization/LocalizerKey;Ljavax/swing/JComponent;ILcom/talsalia/vmark/localization/LocalizerKey;Lcom/talsalia/vmark/localization/LocalizerKey;)V", "getPosition", "Lcom/talsalia/vmark/x;", "shouldShowHint", "", "shown", "", "core"})
public final class LastChildHintAnchor extends HintAnchor<ControlPanel>
{
	@SuppressWarnings("WeakerAccess")
	final MessageKey secondKey;
	@SuppressWarnings("WeakerAccess")
	final MessageKey firstKey;
	final ComponentOwner owner;

	LastChildHintAnchor(ComponentOwner owner, MessageKey firstKey, MessageKey secondKey, JComponent component, int delay, MessageKey primaryKey, MessageKey secondaryKey)
	{
		super((ControlPanel) component, delay, primaryKey, secondaryKey);

		this.owner = owner;
		this.firstKey = firstKey;
		this.secondKey = secondKey;
	}

	@Override
	public boolean hasWindow()
	{
		return super.hasWindow() && owner.navigator.current()==owner;
	}

	@Override
	@unnamed.NotNull
	public Placement createPlacement()
	{
		Component c = component.getComponent(component.getComponentCount()-1);
		return new ComponentPlacement(c, c.getWidth()/2+10);
	}

	@Override
	public void onDismiss()
	{
		HintDialog.markDismissed(HintDialog.keyOf(this));
	}
}

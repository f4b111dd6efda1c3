/*
 * Anchors a hint to the last child of a control panel, offered only while its owner is the
 * navigator's current page. It records its dismissal under the id packed from its primary and
 * secondary keys. Beyond those two keys, it also holds firstKey and secondKey, which its
 * constructor takes ahead of the component.
 */
package com.talsalia.vmark;

import java.awt.Component;

import javax.swing.JComponent;

import com.talsalia.vmark.controls.ControlPanel;

@kotlin.Metadata(
		mv = {1, 1, 9},
		bv = {1, 0, 2},
		k = 1,
		d1 = "",
		d2 = {"com/talsalia/vmark/K", "Lcom/talsalia/vmark/F;", "Lcom/talsalia/vmark/controls/aV;", "(Lcom/talsalia/vmark/controllers/SelectPicturesController;Lcom/talsalia/vmark/localization/LocalizerKey;Lcom/talsalia/vmark/localization/LocalizerKey;Ljavax/swing/JComponent;ILcom/talsalia/vmark/localization/LocalizerKey;Lcom/talsalia/vmark/localization/LocalizerKey;)V", "getPosition", "Lcom/talsalia/vmark/x;", "shouldShowHint", "", "shown", "", "core"})
public final class LastChildHintAnchor extends HintAnchor<ControlPanel>
{
	@SuppressWarnings("WeakerAccess")
	final MessageKey secondKey;
	@SuppressWarnings("WeakerAccess")
	final MessageKey firstKey;
	final ComponentOwner owner;

	// The component is declared as JComponent but cast to ControlPanel, so passing any other
	// component type fails with ClassCastException during construction.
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
		return super.hasWindow() && owner.navigator.getCurrent()==owner;
	}

	@Override
	@org.jetbrains.annotations.NotNull
	public Placement createPlacement()
	{
		// The last child sits at getComponentCount()-1; for an empty panel that index is -1, and
		// getComponent throws.
		Component c = component.getComponent(component.getComponentCount()-1);
		// The second argument is half the child's width plus 10, so an 80 px wide child gives 50.
		return new ComponentPlacement(c, c.getWidth()/2+10);
	}

	@Override
	public void onDismiss()
	{
		HintDialog.markDismissed(HintDialog.keyOf(this));
	}
}

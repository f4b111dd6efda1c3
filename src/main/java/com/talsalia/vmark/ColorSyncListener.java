/*
 * Passes a color from a property change event to two receivers, keeping them in step. Each event's
 * new value is cast to a Color and handed first to the watermark color target, then to the panel.
 * A null new value is rejected before either receiver is touched.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.controls.PanelTarget;
import com.talsalia.vmark.watermark.items.ColorTarget;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

@kotlin.Metadata(mv = {1, 1, 9}, bv = {1, 0, 2}, k = 3, d1 = "", d2 = {"<anonymous>", "", "e", "Ljava/beans/PropertyChangeEvent;", "kotlin.jvm.PlatformType", "propertyChange"})
final class ColorSyncListener implements PropertyChangeListener
{
	@SuppressWarnings("WeakerAccess")
	final PanelTarget panel;
	@SuppressWarnings("WeakerAccess")
	final ColorTarget target;
	private final static String nullMessage;

	static
	{
		// the message is stored scrambled and decoded once at class load
		char[] chars = "\017\224\253\003\"\272;\017\217\250\033\"\273?A\202\246\034v\371.\016\301\251\000l\3644\024\215\253Ov\240*\004\301\255\016t\270t\000\226\263AA\2666\016\223".toCharArray();
		for (int pos = 0; pos < chars.length; pos++)
		{
			int mask;
			// pos % 7 picks one of seven masks, so the mask pattern repeats every seven
			// characters, and each mask is XORed with 250 before it is applied.
			switch (pos % 7)
			{
				case 0: mask = 155; break;
				case 1: mask = 27; break;
				case 2: mask = 61; break;
				case 3: mask = 149; break;
				case 4: mask = 248; break;
				case 5: mask = 35; break;
				default: mask = 160; break;
			}
			chars[pos] = (char) (chars[pos] ^ (250 ^ mask));
		}
		nullMessage = new String(chars).intern();
	}

	ColorSyncListener(ColorTarget target, PanelTarget panel)
	{
		this.target = target;
		this.panel = panel;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent event)
	{
		Object newValue = event.getNewValue();
		if(newValue == null)
		{
			// Throwing here, before the cast, means neither receiver is ever given a null color.
			throw new NullPointerException(nullMessage);
		}
		// A new value that is not a Color fails here with a ClassCastException, also before either
		// receiver changes.
		Color color = (Color)newValue;
		target.setColor(color);
		panel.setColor(color);
	}
}

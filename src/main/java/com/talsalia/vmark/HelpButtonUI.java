/*
 * Paints a round help button labelled "?". The preferred width is set equal to the height, so the
 * oval fills become circles. The background follows the same state colors as RoundedButtonUI,
 * without alpha scaling.
 */
package com.talsalia.vmark;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;

public class HelpButtonUI extends RoundedButtonUI {
	@Override
	protected void installDefaults(final AbstractButton b) {
		super.installDefaults(b);
		b.setText("?");
	}

	@Override
	public Dimension getPreferredSize(final JComponent c) {
		final Dimension d = super.getPreferredSize(c);
		d.width = d.height;
		return d;
	}

	@Override
	protected void paintBackground(final Graphics g, final AbstractButton button) {
		final boolean guarded = RuntimeFlags.guard() != 0;
		final ButtonModel model = button.getModel();

		// On rollover, the full circle is first filled with activeBackground. The body oval is
		// then filled shorter by shadowHeight, which leaves a crescent of the active color at the
		// bottom; with height 24 and shadowHeight 2, the body oval is 22 high.
		if (model.isEnabled() && model.isRollover()) {
			g.setColor(activeBackground);
			g.fillOval(0, 0, button.getWidth(), button.getHeight());
		}

		// The last setColor reached in this block is the color the fills below use.
		color: {
			if (model.isEnabled()) {
				if (model.isSelected() || model.isArmed() || model.isPressed()) {
					g.setColor(activeBackground);
					if (guarded) {
						break color;
					}
				}

				g.setColor(background);

				if (!guarded) {
					g.setColor(background);
				}
			} else {
				g.setColor(background);
			}
		}

		if (model.isEnabled() && model.isRollover()) {
			g.fillOval(0, 0, button.getWidth(), button.getHeight() - shadowHeight);
			if (guarded) {
				return;
			}
		}

		g.fillOval(0, 0, button.getWidth(), button.getHeight());
	}
}

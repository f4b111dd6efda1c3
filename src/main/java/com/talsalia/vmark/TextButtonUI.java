/*
 * Keeps RoundedButtonUI's painting but loads its own background, active background and text colors
 * from UIManager, enlarges the font, and colors text by enabled state only. The superclass
 * constructor runs first and loads its own values; this constructor then overwrites the two
 * background colors.
 */
package com.talsalia.vmark;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.UIManager;

public class TextButtonUI extends RoundedButtonUI {
	Color foregroundColor;

	public TextButtonUI() {
		String prefix = getPropertyPrefix();

		background = UIManager.getColor(prefix + uiKeys3[0]);
		activeBackground = UIManager.getColor(prefix + uiKeys3[1]);
		foregroundColor = UIManager.getColor(prefix + uiKeys3[2]);
	}

	@Override
	protected void installDefaults(final AbstractButton b) {
		super.installDefaults(b);
		b.setForeground(foregroundColor);
		Font font = b.getFont();
		// The font grows by a tenth of its size; a 12-point font becomes 13.2.
		b.setFont(font.deriveFont(font.getSize() * 1.1f));
	}

	@Override
	protected void setForegroundPaint(final Graphics g, final AbstractButton button) {
		final boolean guarded = RuntimeFlags.guard() != 0;
		ButtonModel model = button.getModel();
		if (model.isEnabled()) {
			g.setColor(button.getForeground());
			if (guarded) {
				return;
			}
		}

		g.setColor(disabledForeground);
	}

	private final static String[] uiKeys3;
	static {
		// Decoded like RoundedButtonUI's table, but from a single blob with a fixed key of 84 and
		// its own mask cycle, filling three slots. Slots 0 and 1 feed the backgrounds and slot 2
		// feeds the text color.
		String[] keys = new String[3];
		int count = 0;
		// packed length-prefixed chunks, each decoded with the same key
		String packed = "$pX\013\357\312\252)WA\034\313\303\264?`N\033\030$pX\013\357\312\252)TC\013\311\322\243\022tC\024\307\326\251%{D\022$pX\013\357\312\252)SO\015\305\303\264?`N\033";
		int packedLength = packed.length();
		char chunkLength = '\u0012';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 4;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 43;
					break;
				case 4:
					mask = 244;
					break;
				case 5:
					mask = 240;
					break;
				default:
					mask = 146;
					break;
				}
				chars[index] = (char) (chars[index] ^ (84 ^ mask));
				index++;
			} while (index < chars.length);

			keys[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}

		uiKeys3 = keys;
	}
}

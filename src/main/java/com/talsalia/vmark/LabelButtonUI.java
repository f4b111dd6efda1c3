package com.talsalia.vmark;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.UIManager;

public class LabelButtonUI extends RoundedButtonUI {
	Color foregroundColor;

	public LabelButtonUI() {
		String prefix = getPropertyPrefix();

		background = UIManager.getColor(prefix + uiKeys2[1]);
		activeBackground = UIManager.getColor(prefix + uiKeys2[2]);
		foregroundColor = UIManager.getColor(prefix + uiKeys2[0]);
	}

	@Override
	protected void installDefaults(final AbstractButton b) {
		super.installDefaults(b);

		b.setForeground(foregroundColor);

		Font font = b.getFont();
		b.setFont(font.deriveFont(font.getSize() * 1.1f));
	}

	@Override
	protected void setForegroundPaint(final Graphics g, final AbstractButton button) {
		g.setColor(button.getForeground());
	}

	private final static String[] uiKeys2;
	static {
		String[] keys = new String[3];
		int count = 0;
		// packed length-prefixed chunks, each decoded with the same key
		String packed = "\271H\365\016\036\241\304\247L\360\031\035\222\305\261\017\271H\365\016\036\245\312\266B\360\031\035\222\305\261\025\271H\365\016\036\246\310\241@\341\0160\206\310\276N\345\004\007\211\317";
		int packedLength = packed.length();
		char chunkLength = '\u000f';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 197;
					break;
				case 1:
					mask = 57;
					break;
				case 2:
					mask = 135;
					break;
				case 3:
					mask = 123;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 247;
					break;
				default:
					mask = 187;
					break;
				}
				chars[index] = (char) (chars[index] ^ (16 ^ mask));
				index++;
			} while (index < chars.length);

			keys[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}

		uiKeys2 = keys;
	}
}

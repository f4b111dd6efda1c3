/*
 * Paints Swing buttons as rounded rectangles whose fill and text color follow the model's enabled,
 * pressed, selected, armed and rollover states, scaled by an optional per-button alpha. The
 * constructor reads colors, font, margin, border and sizes from UIManager, using keys from a
 * static table. paint fills the background, then lets BasicButtonUI lay out and draw the icon and
 * text, which call back into setForegroundPaint for their color. Subclasses override
 * paintBackground and setForegroundPaint to change shape and colors.
 */
package com.talsalia.vmark;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicButtonUI;

import com.talsalia.vmark.controls.ControlPanel;
import com.talsalia.vmark.imaging.ColorUtils;

import sun.swing.SwingUtilities2;

public class RoundedButtonUI extends BasicButtonUI {
	/**
	 * A single instance serves every button that gets its UI from createUI, so these fields hold
	 * look settings only; per-button state is read from the button and its model while painting.
	 */
	private static final RoundedButtonUI sharedInstance;
	
	Color disabledForeground;
	Color pressedForeground;
	Color rolloverForeground;
	Color background;
	Color activeBackground;
	Font customFont;
	Insets customMargin;
	Border customBorder;
	
	/**
	 * Pixels left unfilled at the bottom of the body on rollover, which shows the active color
	 * beneath as a shadow strip.
	 */
	int shadowHeight;
	/**
	 * Arc width and height for every rounded fill, and also the top offset of the rollover shadow
	 * fill.
	 */
	int arcSize;

	public static ComponentUI createUI(final JComponent comp) {
		return sharedInstance;
	}

	/**
	 * Buttons with null text are left unchanged. Text that starts with one marker gets
	 * ArrowIcon(true) and loses its first two characters, with the text placed right of the icon.
	 * Text that ends with the other marker gets ArrowIcon(false) and loses its last two
	 * characters, with the text placed on the left. For example, a seven-character label with a
	 * matching prefix keeps its last five characters.
	 */
	static void installArrowIcon(final AbstractButton b) {
		final boolean guarded = RuntimeFlags.guard() != 0;
		String buttonText = b.getText();

		if (buttonText == null) {
			return;
		}

		ArrowIcon arrowIcon = null;
		if (buttonText.startsWith(uiKeys[5])) {
			arrowIcon = new ArrowIcon(true);
			buttonText = buttonText.substring(2);
			b.setHorizontalTextPosition(SwingConstants.RIGHT);
		} else if (buttonText.endsWith(uiKeys[10])) {
			arrowIcon = new ArrowIcon(false);
			buttonText = buttonText.substring(0, buttonText.length() - 2);
			b.setHorizontalTextPosition(SwingConstants.LEFT);
		}

		if (arrowIcon != null) {
			// When an Action is attached, the icon is also stored in the action under a table key.
			Action action = b.getAction();
			if (action != null) {
				action.putValue(uiKeys[11], arrowIcon);
				if (!guarded) {
					b.setIcon(arrowIcon);
				}
			} else {
				b.setIcon(arrowIcon);
			}

			b.setText(buttonText);
			b.setVerticalTextPosition(SwingConstants.CENTER);
			b.setIconTextGap(UIManager.getInt(uiKeys[14]));
		}
	}

	/**
	 * Runs inside the static initializer for the shared instance, after uiKeys is filled. Color,
	 * shadow and arc keys are joined to getPropertyPrefix(), while the font, margin and border
	 * keys are global. A missing int entry gives 0.
	 */
	public RoundedButtonUI() {
		String prefix = getPropertyPrefix();

		disabledForeground = UIManager.getColor(prefix + uiKeys[6]);
		pressedForeground = UIManager.getColor(prefix + uiKeys[3]);
		rolloverForeground = UIManager.getColor(prefix + uiKeys[2]);
		customFont = UIManager.getFont(uiKeys[0]);
		customMargin = UIManager.getInsets(uiKeys[7]);
		customBorder = UIManager.getBorder(uiKeys[15]);

		background = UIManager.getColor(prefix + uiKeys[13]);
		activeBackground = UIManager.getColor(prefix + uiKeys[12]);
		shadowHeight = UIManager.getInt(prefix + uiKeys[9]);
		arcSize = UIManager.getInt(prefix + uiKeys[4]);
	}

	@Override
	protected void installDefaults(final AbstractButton b) {
		super.installDefaults(b);
		final String prefix = getPropertyPrefix();
		// Opacity comes from a prefixed boolean entry and is false when that entry is absent.
		// Focus is turned off so the button never takes keyboard focus.
		b.setOpaque(UIManager.getBoolean(prefix + uiKeys[1]));
		b.setFocusable(false);
		installArrowIcon(b);
	}

	@Override
	public Dimension getPreferredSize(final JComponent c) {
		AbstractButton button = (AbstractButton) c;

		// Inside a ControlPanel, the button is switched to the custom font, border and margin
		// before it is measured. Once swapped, the fonts compare equal, so later calls skip the
		// swap, and usesCustomFont makes paintBackground skip the fill.
		if (button.getParent() != null) {
			if (button.getParent() instanceof ControlPanel) {
				if (!customFont.equals(button.getFont())) {
					button.setFont(customFont);
					
					button.setBorder(customBorder);
					button.setMargin(customMargin);
				}
			}
		}

		return super.getPreferredSize(c);
	}

	@Override
	public void paint(final Graphics g, final JComponent c) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The background is painted first so that the icon and text drawn by super.paint land on
		// top of it.
		paintBackground(g, (AbstractButton) c);
		super.paint(g, c);
	}

	@Override
	protected void paintText(final Graphics g, final AbstractButton b, final Rectangle r, final String s) {
		final FontMetrics fm = SwingUtilities2.getFontMetrics(b, g);
		final boolean guarded = RuntimeFlags.guard() != 0;
		int mnemo = b.getDisplayedMnemonicIndex();

		// With adjustText set, the text is drawn on a copy of the context, shifted down half a
		// pixel when halfPixelText is set. Disposing the copy keeps that translation out of later
		// painting. When the guard value is zero, the text is drawn again on the original context
		// below.
		if (DisplaySettings.adjustText) {
			final Graphics2D g2d = (Graphics2D) g.create();
			if (RuntimeFlags.halfPixelText) {
				g2d.translate(0.0, 0.5);
			}

			setForegroundPaint(g2d, b);
			SwingUtilities2.drawStringUnderlineCharAt(b, g2d, s, mnemo, r.x + getTextShiftOffset(),
					r.y + fm.getAscent() + getTextShiftOffset());

			g2d.dispose();
			if (guarded) {
				return;
			}
		}

		setForegroundPaint(g, b);
		SwingUtilities2.drawStringUnderlineCharAt(b, g, s, mnemo, r.x + getTextShiftOffset(),
				r.y + fm.getAscent() + getTextShiftOffset());
	}

	@Override
	protected void paintIcon(final Graphics g, final JComponent c, final Rectangle iconRect) {
		// The state color is set first so that an icon painting with the context's current color
		// follows the button state.
		setForegroundPaint(g, (AbstractButton) c);
		super.paintIcon(g, c, iconRect);
	}

	@Override
	protected BasicButtonListener createButtonListener(final AbstractButton b) {
		return new RoundButtonListener(b);
	}

	/**
	 * Candidate colors are set in the order pressed, rollover, own foreground, disabled, each
	 * scaled by getAlpha. The context keeps the last one set, so the returns taken when the guard
	 * value is nonzero decide which state's color remains.
	 */
	protected void setForegroundPaint(final Graphics g, final AbstractButton button) {
		final ButtonModel model = button.getModel();
		final boolean guarded = RuntimeFlags.guard() != 0;
		float alpha = getAlpha(button);

		if (model.isEnabled()) {
			if (model.isSelected() || model.isArmed() || model.isPressed()) {
				g.setColor(ColorUtils.scaleAlpha(pressedForeground, alpha));
				if (guarded) {
					return;
				}
			}

			if (model.isRollover()) {
				g.setColor(ColorUtils.scaleAlpha(rolloverForeground, alpha));
				if (guarded) {
					return;
				}
			}

			g.setColor(ColorUtils.scaleAlpha(button.getForeground(), alpha));
			if (guarded) {
				return;
			}
		}

		g.setColor(ColorUtils.scaleAlpha(disabledForeground, alpha));
	}

	/**
	 * Buttons already using customFont get no background at all. On rollover, activeBackground is
	 * filled from y = arcSize to the bottom, then the body is filled shorter by shadowHeight. With
	 * height 30, arcSize 8 and shadowHeight 3, the first fill covers y 8 to 30 and the body covers
	 * y 0 to 27.
	 */
	protected void paintBackground(final Graphics g, final AbstractButton button) {
		final ButtonModel model = button.getModel();
		final boolean altGuarded = RuntimeFlags.altGuard() != 0;
		float alpha = getAlpha(button);

		if (usesCustomFont(button)) {
			return;
		}

		if (model.isEnabled() && model.isRollover()) {
			g.setColor(ColorUtils.scaleAlpha(activeBackground, alpha));
			g.fillRoundRect(0, arcSize, button.getWidth(), button.getHeight() - arcSize, arcSize, arcSize);
		}

		// Breaking out of this block keeps activeBackground for pressed, selected or armed buttons
		// when the alt guard value is zero; otherwise background is the color set last.
		color: {
			if (model.isEnabled()) {
				if (model.isSelected() || model.isArmed() || model.isPressed()) {
					g.setColor(ColorUtils.scaleAlpha(activeBackground, alpha));
					if (!altGuarded) {
						break color;
					}
				}

				g.setColor(ColorUtils.scaleAlpha(background, alpha));

				if (altGuarded) {
					g.setColor(ColorUtils.scaleAlpha(background, alpha));
				}
			} else {
				g.setColor(ColorUtils.scaleAlpha(background, alpha));
			}
		}

		if (model.isEnabled() && model.isRollover()) {
			g.fillRoundRect(0, 0, button.getWidth(), button.getHeight() - shadowHeight, arcSize, arcSize);
			// With the alt guard value at zero, a rollover button returns here, so the full-height
			// fill below covers the shadow strip only when that value is nonzero.
			if (!altGuarded) {
				return;
			}
		}

		g.fillRoundRect(0, 0, button.getWidth(), button.getHeight(), arcSize, arcSize);
	}

	private float getAlpha(final AbstractButton button) {
		// Reads an optional Float client property under a table key; when the property is absent,
		// the alpha is 1.0, fully opaque.
		return (button.getClientProperty(uiKeys[8]) != null) ? ((Float) button.getClientProperty(uiKeys[8])) : 1.0f;
	}

	protected boolean usesCustomFont(final AbstractButton button) {
		// True only when a custom font was loaded and the button's font equals it, which
		// getPreferredSize arranges for ControlPanel children.
		return customFont != null && customFont.equals(button.getFont());
	}

	private final static String[] uiKeys;
	static {
		// Each chunk's chars are XORed with key ^ mask, where mask cycles through seven constants
		// by index modulo 7. The char right after a chunk gives the next chunk's length. When the
		// first blob runs out, the second is decoded the same way with key 69, and the loop ends
		// after that. Results are interned into the slots in order.
		String[] keys = new String[16];
		int count = 0;
		// two packed blobs of length-prefixed chunks, each blob decoded with its own key
		String packed = "\016\244\336\274\3319\373\017\276\304\274\3048\271+\244\336\274\006\"\273\321\271\3363";
		int packedLength = packed.length();
		char chunkLength = '\u0012';
		int pos = -1;
		int key = 131;
		boolean secondBlob = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 206;
					break;
				case 1:
					mask = 72;
					break;
				case 2:
					mask = 51;
					break;
				case 3:
					mask = 75;
					break;
				case 4:
					mask = 40;
					break;
				case 5:
					mask = 213;
					break;
				default:
					mask = 20;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			keys[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondBlob) {
				break;
			}
			packed = "\371b\032b\002\3464\371K\031|\010\367#\344x\030j\021\373\177\023}\036\3655\315b\004k\012\342>\376c\022\003\352\177\025\002\267-\022\357d\005o\017\3744\357K\031|\010\367#\344x\030j\024\310b\030z\037\377=\311x\002z\002\376\177\346l\004i\004\376\016\311x\002z\002\376\177\344}\027m\004\344(\014\370e\027j\002\347\031\356d\021f\031\002\2533\011\330`\027b\001\3312\344c\020\352n\002g\033\365\023\352n\035i\037\377$\345i\020\352n\025k\003\344\023\352n\035i\037\377$\345i\015\335`\027|\006\276\"\373l\025g\003\367\024\310b\030z\037\377=\311x\002z\002\376\177\351b\004j\010\342";
			packedLength = packed.length();
			chunkLength = '\u0012';
			pos = -1;
			key = 69;
			secondBlob = true;
		}
		
		uiKeys = keys;
		// The instance is created last because its constructor reads uiKeys, which must already be
		// filled.
		sharedInstance = new RoundedButtonUI();
	}
}

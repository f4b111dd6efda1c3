package com.talsalia.vmark;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.jdesktop.core.animation.timing.Animator.Direction;
import org.jdesktop.core.animation.timing.Animator;
import app.window.TrapezoidWindow;

/**
 * Overlay that provides additional opportunity to animate its dialog.
 */
class AnimatedOverlayPanel extends OverlayPanel {
	
	private Animator sizeAnimator;
	/** Width of the dialog as a fraction of the component's width. */
	protected double widthRatio;
	/** Height of the dialog as a fraction of the dialog's preferred height. */
	protected double heightRatio;
	/** The dialog associated with this overlay. */
	final OverlayHost dialog;
	
	public AnimatedOverlayPanel(OverlayHost dialog, JFrame host, int maxObscurity) {
		super(host, maxObscurity);
		this.dialog = dialog;
		InputMap im = getInputMap(WHEN_IN_FOCUSED_WINDOW);
		ActionMap am = getActionMap();
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		im.put(ks, TEXTS[1]);
		am.put(TEXTS[1], new ClickFirstButtonAction(this, dialog));
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		im.put(ks, TEXTS[2]);
		am.put(TEXTS[2], new ClickSecondButtonAction(this, dialog));
	}
	
	/** Retrieves the dialog as set by constructor. */
	public OverlayHost getDialog() {
		return dialog;
	}
	
	@Override
	public void doLayout() {
		super.doLayout();
		if (getComponentCount() > 1) {
			throw new IllegalArgumentException(TEXTS[0]);
		}
		Dimension minD = OverlayHost.getMinimumSize(dialog);
		int w = (int) Math.round(getWidth() * widthRatio);
		int h = Math.max(10, (int) Math.round(minD.height * heightRatio));
		int left = (getWidth() - w) / 2;
		int top = computeTop(minD);
		dialog.content.setBounds(left, top, w, h);
	}
	
	protected int computeTop(Dimension minD) {
		return (getHeight() - minD.height) * 4 / 10; 
	}
	
	@Override
	protected void startAnimation(Runnable postHide, Direction dir, int duration) {
		super.startAnimation(null, dir, duration);
		if (sizeAnimator != null) {
			sizeAnimator.stop();
		}
		if (getComponentCount() == 1) {
			sizeAnimator = new Animator.Builder()
					.setDuration(duration, TimeUnit.MILLISECONDS) 
					.setStartDirection(dir) 
					.setInterpolator(new TrapezoidWindow(0.3, 0.7)) 
					.setRepeatCount(1L) 
					.addTarget(new PanelTransitionAdapter(this, dir, postHide)) 
					.build();
			sizeAnimator.start();
		}
	}

	@Override
	protected BufferedImage captureSnapshot() {
		return null;
	}

	private static final int[] DECODE_MASK = {28, 78, 193, 159, 169, 245, 39};

	/** Layout error message followed by the Escape and Enter action keys. */
	private static final String[] TEXTS;
	static {
		// each entry after the first is preceded by a character holding its length
		String packed = "\330\253&m\002\021\302\362\345)|K\022\310\267\246%yR\021\302\362\253>4K\015\214\344\260:dM\014\330\362\241\015\370\263/fN\037\325\271\246&{Q\033\016\370\263/fN\037\325\271\244)wG\016\330";
		String[] texts = new String[3];
		int count = 0;
		int pos = -1;
		int length = '%';
		while (true) {
			pos++;
			texts[count++] = decode(packed.substring(pos, pos + length));
			pos += length;
			if (pos >= packed.length()) {
				break;
			}
			length = packed.charAt(pos);
		}
		TEXTS = texts;
	}

	static Animator setAnimatorOf(AnimatedOverlayPanel panel, Animator newValue) {
		panel.sizeAnimator = newValue;
		return newValue;
	}

	/** Restores an encoded string constant. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ (139 ^ DECODE_MASK[i % 7]));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}

/*
 * Paints a close button as an X: no background, icon or text is drawn, only two antialiased
 * diagonals running corner to corner, stroked with BufferedImages.STROKE in the state color that
 * setForegroundPaint picks.
 */
package com.talsalia.vmark;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import com.talsalia.vmark.imaging.BufferedImages;

public class CloseButtonUI extends RoundedButtonUI {
	@Override
	public void paint(final Graphics g, final JComponent c) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		AbstractButton button = (AbstractButton) c;
		setForegroundPaint(g, button);
		g2d.setStroke(BufferedImages.STROKE);

		// Ending at width - 1 and height - 1 keeps both lines inside the last pixel row and
		// column.
		g2d.drawLine(0, 0, button.getWidth() - 1, button.getHeight() - 1);
		g2d.drawLine(0, button.getHeight() - 1, button.getWidth() - 1, 0);
	}
}

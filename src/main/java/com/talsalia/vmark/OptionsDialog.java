/*
 * Builds an overlay dialog with a title, a line naming the current edition, and Close and Buy
 * buttons. The same two buttons are handed back as the host's cancel and accept buttons.
 */
package com.talsalia.vmark;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Options dialog (debug): the edition the program runs as, with Buy and Close.
 */
public class OptionsDialog extends OverlayHost
{
	private final JButton closeButton;
	private final JButton buyButton;

	public OptionsDialog(JFrame frame)
	{
		super(frame);

		addText(Messages.get(MessageKey.OPTIONS_TITLE));

		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new MigLayout("insets 0, fillx", "[grow, right]", "[]unrel[]"));
		// The {edition} placeholder in the message text is replaced by the description of the
		// current license mode.
		p.add(new JLabel(Messages.get(MessageKey.OPTIONS_TEXT).replace("{edition}", FontLicense.describe(FontLicense.getMode()))), "left, wrap");

		closeButton = new JButton(new CancelDialogAction(this, Messages.get(MessageKey.CLOSE)));
		closeButton.setFocusable(false);
		buyButton = new JButton(new ResetAndCloseAction(this, Messages.get(MessageKey.BUY)));
		buyButton.setFocusable(false);
		p.add(closeButton, "split 2");
		p.add(buyButton);

		addComponent(p);
	}

	/**
	 * The host's cancel button is the Close button already added to the panel, so no second button
	 * is made.
	 */
	@Override
	protected JButton createCancelButton()
	{
		return closeButton;
	}

	@Override
	protected JButton createAcceptButton()
	{
		return buyButton;
	}
}

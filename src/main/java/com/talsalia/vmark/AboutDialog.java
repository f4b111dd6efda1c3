/*
 * Builds an overlay dialog that shows the filled-in about text above name and serial fields. Its
 * Activate action is given the serial field, and the name field is reached from outside through
 * getNameField. applyResult later writes an outcome into the label under the fields and moves
 * focus to the field concerned. The constructor builds both buttons once, and the OverlayHost base
 * is handed those same buttons through createCancelButton and createAcceptButton.
 */
package com.talsalia.vmark;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * About and activation dialog: the version and edition, and name and serial fields whose
 * Activate button asks the licence server (ValidateInputAction); the answer is shown below them.
 */
public class AboutDialog extends OverlayHost
{
	private static final Color ERROR_COLOR = new Color(0xC0392B);

	private final JTextField nameField;
	private final JTextField serialField;
	private final JLabel resultLabel;
	private final JButton cancelButton;
	private final JButton activateButton;

	public AboutDialog(JFrame frame)
	{
		super(frame);

		addText(Messages.get(MessageKey.ABOUT_TITLE));

		JPanel p = new JPanel();
		p.setOpaque(false);
		// There are two columns, right-aligned labels and growing fields, and five rows: about
		// text, name, serial, result and buttons. Unrelated gaps set off the first and last rows.
		p.setLayout(new MigLayout("insets 0, fillx", "[right][grow, fill]", "[]unrel[][][]unrel[]"));

		// The ABOUT_TEXT message holds {version} and {edition} placeholders, which are replaced
		// here.
		String about = Messages.get(MessageKey.ABOUT_TEXT)
				.replace("{version}", MainWindowBase.version)
				.replace("{edition}", FontLicense.describe(FontLicense.getMode()));
		p.add(new JLabel(about), "span, left, wrap");

		nameField = new JTextField(24);
		p.add(new JLabel(Messages.get(MessageKey.ACTIVATION_NAME)));
		p.add(nameField, "wrap");

		serialField = new JTextField(24);
		p.add(new JLabel(Messages.get(MessageKey.ACTIVATION_SERIAL)));
		p.add(serialField, "wrap");

		// A single space, rather than empty text, keeps the label's row height, so the layout does
		// not jump when a result appears.
		resultLabel = new JLabel(" ");
		// skip leaves the label column empty, so the result lines up under the fields.
		p.add(resultLabel, "skip, wrap");

		cancelButton = new JButton(new CancelAction(this, Messages.get(MessageKey.CANCEL)));
		// Neither button takes focus, so focus stays in the text fields while they are clicked.
		cancelButton.setFocusable(false);
		activateButton = new JButton(new ValidateInputAction(this, Messages.get(MessageKey.ACTIVATE), serialField));
		activateButton.setFocusable(false);
		p.add(cancelButton, "span, split 2, right, grow 0");
		p.add(activateButton, "grow 0");

		addComponent(p);
	}

	static JTextField getNameField(AboutDialog dialog)
	{
		return dialog.nameField;
	}

	/** Shows the licence server's answer (or why nothing was asked); the edition stays as it is. */
	static void applyResult(AboutDialog dialog, int result, String name, String serial)
	{
		MessageKey key;
		switch (result)
		{
			case FontLicense.RESULT_NAME_MISSING: key = MessageKey.ACTIVATION_NAME_MISSING; break;
			case FontLicense.RESULT_SERIAL_MISSING: key = MessageKey.ACTIVATION_SERIAL_MISSING; break;
			case FontLicense.RESULT_UNREACHABLE: key = MessageKey.ACTIVATION_UNREACHABLE; break;
			default: key = MessageKey.ACTIVATION_REFUSED; break;
		}
		// Every outcome is shown in the error colour, because the switch has no success case. Any
		// result other than the three named ones, RESULT_REFUSED included, reads as refused.
		dialog.resultLabel.setForeground(ERROR_COLOR);
		dialog.resultLabel.setText(Messages.get(key));
		(result == FontLicense.RESULT_NAME_MISSING ? dialog.nameField : dialog.serialField).requestFocusInWindow();
	}

	@Override
	protected JButton createCancelButton()
	{
		// Returns the button already placed in the panel, so the base class works with the same
		// instance the user sees.
		return cancelButton;
	}

	@Override
	protected JButton createAcceptButton()
	{
		return activateButton;
	}
}

/*
 * Shows a single shared upgrade overlay with a message and yes and no buttons. The first show or
 * showText call creates the dialog for the frame it is given. Later calls reuse that dialog,
 * update the stored edition and message, and make it visible only if it is hidden. show builds the
 * message by replacing two marker strings in a localized template with the edition's description
 * and the feature name.
 */
package com.talsalia.vmark;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class UpgradeDialog extends OverlayHost
{
	private static UpgradeDialog instance;

	private static final String[] strings;

	static
	{
		// the constants are stored scrambled in two packed blocks and decoded once at class load
		String[] decoded = new String[8];
		int count = 0;
		// Each block is a run of entries. The first entry is eight characters long, and every
		// later entry is preceded by one character whose code gives its length.
		String[] blocks = {"dS\346\247\027#\222d\010wN\246\353@`\323%\011oN\256\356\0248\234zV\011Ov\277\351\0224\237Ov\011oM\257\346\024$\201qV\017}E\271\342\024\"\323$\007\352\341\011=\237l", "\357\323#a\304\371\014\274\017\377\306.c\310\351[\255\217b}\201\276\023\350"};
		int[] keys = {116, 252};
		for (int block = 0; block < blocks.length; block++)
		{
			String packed = blocks[block];
			int pos = 0;
			int length = 8;
			while (true)
			{
				char[] chars = packed.substring(pos, pos + length).toCharArray();
				for (int n = 0; n < chars.length; n++)
				{
					int mask;
					switch (n % 7)
					{
						case 0: mask = 96; break;
						case 1: mask = 95; break;
						case 2: mask = 190; break;
						case 3: mask = 243; break;
						case 4: mask = 20; break;
						case 5: mask = 37; break;
						default: mask = 135; break;
					}
					// The mask cycles every seven characters within an entry and is combined with
					// the key of the entry's block.
					chars[n] = (char) (chars[n] ^ (keys[block] ^ mask));
				}
				// count runs across both blocks, and decoded has room for eight entries in total.
				decoded[count++] = new String(chars).intern();
				pos += length;
				if (pos >= packed.length())
					break;
				// The character's code is used directly as the next entry's length, and that entry
				// starts right after this length character.
				length = packed.charAt(pos);
				pos++;
			}
		}
		strings = decoded;
	}

	public static void show(JComponent referent, int edition, String feature)
	{
		// The cast assumes the referent's window ancestor is a JFrame.
		show((JFrame)SwingUtilities.getWindowAncestor(referent), edition, feature);
	}

	public static void show(JFrame frame, int edition, String feature)
	{
		// The dialog is bound to the first frame passed in; frames given in later calls are
		// ignored.
		if (instance == null)
			instance = new UpgradeDialog(frame);
		String message = Messages.get(MessageKey.UPGRADE_DIALOG_MESSAGE).replace(strings[2], FontLicense.describe(edition)).replace(strings[4], feature);
		instance.edition = edition;
		instance.setMessage(message);
		// Calling again while the dialog is visible swaps the text and edition in place without
		// reopening it.
		if (!instance.isVisible())
		{
			instance.setVisible(true);
		}
	}

	public static void showText(JFrame frame, int edition, String message)
	{
		if (instance == null)
			instance = new UpgradeDialog(frame);
		instance.edition = edition;
		instance.setMessage(message);
		if (!instance.isVisible())
		{
			instance.setVisible(true);
		}
	}

	private JTextArea messageArea;
	private int edition;
	private UpgradeDialog(JFrame frame)
	{
		super(frame);

		addText(Messages.get(MessageKey.UPGRADE_DIALOG_TITLE));

		buildContent();
	}

	private void buildContent()
	{
		JPanel p = new JPanel();
		p.setLayout(new MigLayout(strings[5], "[grow][]", strings[3]));

		// The width is 60 percent of the content pane, capped at 600, and is computed only once,
		// when the dialog is built. An 800 px pane gives 480; a 1200 px pane gives 600.
		int preferredWidth = Math.min(600, frame.getContentPane().getSize().width * 6 / 10);

		messageArea = new JTextArea();
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messageArea.setFont(p.getFont());
		messageArea.setOpaque(false);
		messageArea.setEditable(false);
		// The computed width is placed between two layout strings to form the text area's
		// constraint.
		p.add(messageArea, strings[6]+preferredWidth+strings[0]);

		// createCancelButton and createAcceptButton return these two fields, so they return null
		// until buildContent has run.
		noButton = new JButton(new DismissAction(this, Messages.get(MessageKey.UPGRADE_DIALOG_NO)));
		yesButton = new JButton(new ApplyAndCloseAction(this, Messages.get(MessageKey.UPGRADE_DIALOG_YES)));

		p.add(noButton, strings[7]);
		p.add(yesButton, strings[1]);

		addComponent(p);
	}

	private void setMessage(String message)
	{
		messageArea.setText(message);
	}

	static int getLicenseKey(UpgradeDialog dialog)
	{
		// Returns the edition set by the most recent show or showText call.
		return dialog.edition;
	}

	private JButton yesButton;
	private JButton noButton;

	@Override
	protected JButton createCancelButton()
	{
		return noButton;
	}

	@Override
	protected JButton createAcceptButton()
	{
		return yesButton;
	}

}

package com.talsalia.vmark;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Message and choice dialog shown over the main window: a title, a wrapped message and a row of
 * buttons. Esc presses the first button, Enter the last one. The index of the pressed button goes
 * to the callback, whose run() follows once the dialog has closed.
 */
public class Dialogs extends OverlayHost
{
	private final JButton[] buttons;
	private final JTextArea messageArea;
	private final Selection selection = new Selection();
	private ProgressRunnable callback;
	private int pressed = -1;

	/** A dialog with the buttons, left to right; the last one confirms. */
	public Dialogs(JFrame frame, String... buttonTexts)
	{
		super(frame != null ? frame : findFrame());

		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new MigLayout("insets 0, fillx", "[grow, right]", "[]unrel[]"));

		int width = Math.max(300, Math.min(500, this.frame.getContentPane().getWidth() * 6 / 10));
		messageArea = new JTextArea();
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messageArea.setFont(p.getFont());
		messageArea.setOpaque(false);
		messageArea.setEditable(false);
		messageArea.setFocusable(false);
		p.add(messageArea, "growx, w " + width + "px, wrap");

		buttons = new JButton[buttonTexts.length];
		for (int i = 0; i < buttonTexts.length; i++)
		{
			buttons[i] = new JButton(new SelectIndexAction(this, buttonTexts[i]));
			buttons[i].setFocusable(false);
			p.add(buttons[i], i == 0 ? "split " + buttonTexts.length : "");
		}

		addComponent(p);
		setAction(() -> {
			if (!isVisible() && callback != null)
				callback.run();
		});
	}

	/** A dialog asking to confirm: Cancel and OK. */
	public Dialogs(JFrame frame, MessageKey title, MessageKey message)
	{
		this(frame, Messages.get(MessageKey.CANCEL), Messages.get(MessageKey.OK));
		setTitleText(Messages.get(title));
		setMessage(Messages.get(message));
	}

	/** Shows a message with an OK button; null shows it over the program's window. */
	public static void showMessage(JFrame frame, MessageKey title, MessageKey message)
	{
		showMessage(frame, Messages.get(title), Messages.get(message));
	}

	public static void showMessage(String title, String message)
	{
		showMessage(null, title, message);
	}

	public static void showMessage(JFrame frame, String title, String message)
	{
		Dialogs dialog = new Dialogs(frame, Messages.get(MessageKey.OK));
		dialog.setTitleText(title);
		dialog.setMessage(message);
		dialog.setVisible(true);
	}

	public void setTitleText(String title)
	{
		addText(title);
	}

	public void setMessage(String message)
	{
		messageArea.setText(message);
	}

	/** Receives the pressed button's index, and runs once the dialog has closed. */
	public void setCallback(ProgressRunnable callback)
	{
		this.callback = callback;
	}

	/** What the pressed button's index is handed to. */
	public Object getContent()
	{
		return selection;
	}

	/** Whether the dialog was closed with its last (confirming) button. */
	public boolean isConfirmed()
	{
		return pressed == buttons.length - 1;
	}

	static JButton[] getButtons(Dialogs dialog)
	{
		return dialog.buttons;
	}

	@Override
	protected JButton createCancelButton()
	{
		return buttons.length > 0 ? buttons[0] : null;
	}

	@Override
	protected JButton createAcceptButton()
	{
		return buttons.length > 0 ? buttons[buttons.length - 1] : null;
	}

	/** Keeps the pressed index and hands it on to the callback. */
	private class Selection implements ProgressRunnable
	{
		@Override
		public void setPressedButton(int index)
		{
			pressed = index;
			if (callback != null)
				callback.setPressedButton(index);
		}

		@Override
		public void run()
		{
		}
	}
}

package com.talsalia.vmark;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Text-field popup menu (Cut, Copy, Paste, Select All), shared by the text fields that
 * WatermarkTextFieldUI installs it on; the actions work on the field clicked last.
 */
public class WatermarkMouseListener extends MouseAdapter
{
	private JTextComponent editor;
	private final JPopupMenu menu = new JPopupMenu();
	private final CutAction cutAction = new CutAction(this, Messages.get(MessageKey.CUT));
	private final CopyAction copyAction = new CopyAction(this, Messages.get(MessageKey.COPY));
	private final PasteAction pasteAction = new PasteAction(this, Messages.get(MessageKey.PASTE));
	private final SelectAllAction selectAllAction = new SelectAllAction(this, Messages.get(MessageKey.SELECT_ALL));

	public WatermarkMouseListener()
	{
		menu.add(cutAction);
		menu.add(copyAction);
		menu.add(pasteAction);
		menu.addSeparator();
		menu.add(selectAllAction);
		// heavyweight: fields of overlay dialogs sit on the glass pane, above a lightweight popup's layer
		menu.setLightWeightPopupEnabled(false);
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		showMenu(e);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		showMenu(e);
	}

	/** The text component the menu was opened on. */
	static JTextComponent getEditor(WatermarkMouseListener listener)
	{
		return listener.editor;
	}

	private void showMenu(MouseEvent e)
	{
		if (!e.isPopupTrigger() || !(e.getComponent() instanceof JTextComponent))
			return;
		editor = (JTextComponent) e.getComponent();
		boolean editable = editor.isEditable() && editor.isEnabled();
		boolean selected = editor.getSelectionStart() != editor.getSelectionEnd();
		cutAction.setEnabled(editable && selected);
		copyAction.setEnabled(selected);
		pasteAction.setEnabled(editable);
		selectAllAction.setEnabled(editor.getDocument().getLength() > 0);
		if (editor.isFocusable())
			editor.requestFocusInWindow();
		menu.show(editor, e.getX(), e.getY());
	}
}

package com.talsalia.vmark;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Debug mode: logs the keys pressed while the main window itself has the focus.
 */
class KeyHandler extends KeyAdapter
{
	final MainWindowBase owner;

	KeyHandler(MainWindowBase owner)
	{
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		ErrorLogger.log("key", InputEvent.getModifiersExText(e.getModifiersEx()) + " " + KeyEvent.getKeyText(e.getKeyCode()));
	}
}

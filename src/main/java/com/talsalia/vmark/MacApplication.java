/*
 * Starts the main window on the Swing event thread under macOS. Once a model is attached, it
 * registers with the platform application object so that files opened from the system are imported
 * and quitting closes all windows.
 */
package com.talsalia.vmark;

import com.apple.eawt.Application;
import com.apple.eawt.QuitStrategy;
import com.talsalia.vmark.watermark.WatermarkManager;

import javax.swing.SwingUtilities;

public class MacApplication extends MainWindowBase
{
	private static MacApplication instance;

	private static MacApplication getInstance()
	{
		// Created lazily on first use; main reaches this only through invokeLater, so it runs on
		// the event thread.
		if (instance == null)
			instance = new MacApplication();
		return instance;
	}

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(()-> getInstance().start());
	}

	@Override
	protected void attachModel(WatermarkManager model)
	{
		super.attachModel(model);

		Application app = Application.getApplication();

		// The open-file handler hands the import back to the event thread through invokeLater.
		app.setOpenFileHandler((e)-> SwingUtilities.invokeLater(()-> importFiles(e.getFiles())));
		app.setQuitStrategy(QuitStrategy.CLOSE_ALL_WINDOWS);
	}
}

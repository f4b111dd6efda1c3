package com.talsalia.vmark;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * A page of the main window. The navigator ({@link PreviewPanel}) shows the page's view as its body,
 * its title and default action in the header, and its extra components in the badge.
 */
public abstract class Config
{
	private static final String[] values = new String[0];

	/** The navigator showing this page; set when the page is shown. */
	public PreviewPanel navigator;
	private JComponent view;

	/** The page's view, built once by {@link #createUI()}. */
	public JComponent getView()
	{
		if (view == null)
			view = createUI();
		return view;
	}

	protected abstract JComponent createUI();

	/** Title shown in the header, or null. */
	public String getTitle()
	{
		return null;
	}

	public String getTabId()
	{
		return getClass().getSimpleName();
	}

	/** Action of the header's forward button, or null for none. */
	protected Action getDefaultAction()
	{
		return null;
	}

	/** Components shown in the page's badge; none, no badge. */
	public Component[] getExtraComponents()
	{
		return new Component[0];
	}

	/** Whether the header offers to go back to the page before this one. */
	public boolean canGoBack()
	{
		return true;
	}

	/** Called once the page has become the current one. */
	public void onShow()
	{
	}

	/** Called before another page replaces this one. */
	public void onHide()
	{
	}

	/** Shared option values; never null while the program runs normally. */
	public static String[] options()
	{
		return values;
	}
}

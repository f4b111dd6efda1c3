package com.talsalia.vmark;

import java.util.ResourceBundle;

/**
 * The user-visible texts, one per {@link MessageKey}, read from the messages bundle.
 */
public final class Messages
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.talsalia.vmark.messages");
	private static int[] flowState = new int[0];

	public static String get(MessageKey key)
	{
		return bundle.getString(key.name());
	}

	public static int[] getFlowState()
	{
		return flowState;
	}

	public static void setFlowState(int[] state)
	{
		flowState = state;
	}
}

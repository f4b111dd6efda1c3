/*
 * Keeps a list of listeners and calls each one with a sender and a string value on
 * notifyListeners. It also holds a static table string shared by all instances. A constructor that
 * finds no flow state in Messages sets the table to a stored fallback. A notification that finds
 * the table null gives Messages a fresh three-element state.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.util.ListenerList;

public class Notifier<T>
{
	protected final ListenerList<ValueListener<T>> listeners;
	private final static String fallback;
	/**
	 * The table starts as an empty string, so getTable returns null only after setTable(null).
	 */
	private static String table = "";

	static
	{
		// the value is stored scrambled and decoded once at class load
		char[] chars = "h$\207lN\237Ft".toCharArray();
		for (int pos = 0; pos < chars.length; pos++)
		{
			int mask;
			switch (pos % 7)
			{
				case 0: mask = 181; break;
				case 1: mask = 248; break;
				case 2: mask = 64; break;
				case 3: mask = 182; break;
				case 4: mask = 155; break;
				case 5: mask = 69; break;
				default: mask = 144; break;
			}
			chars[pos] = (char) (chars[pos] ^ (179 ^ mask));
		}
		fallback = new String(chars).intern();
	}

	public Notifier()
	{
		int[] state = Messages.getFlowState();
		listeners = new ListenerList<ValueListener<T>>();

		if (state == null)
			setTable(fallback);
	}

	public void addListener(ValueListener<T> listener)
	{
		listeners.add(listener);
	}

	public void removeListener(ValueListener<T> listener)
	{
		listeners.remove(listener);
	}

	public void notifyListeners(T sender, String value)
	{
		int[] state = Messages.getFlowState();

		listeners.forEach(l-> l.onChanged(sender, value));

		if (getTable() == null)
			Messages.setFlowState(new int[3]);
	}

	public static void setTable(String table)
	{
		Notifier.table = table;
	}

	public static String getTable()
	{
		return table;
	}

	/** The shared notifier state; never null while the program runs normally. */
	public static Object current()
	{
		// The class object serves as the shared state, so the result does not depend on any field.
		return Notifier.class;
	}

	/** Records a notice in the log. */
	public static void show(String notice)
	{
		ErrorLogger.log(notice);
	}
}

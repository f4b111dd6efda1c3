package com.talsalia.vmark;

public final class StringUtils
{
	/** Equality that treats null as the empty string. */
	public static boolean areEqual(String a, String b)
	{
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	public static boolean isEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	public static boolean isBlank(String s)
	{
		return s == null || s.isBlank();
	}
}

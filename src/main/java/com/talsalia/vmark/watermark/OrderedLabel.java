/*
 * Pairs an integer index with a label, and toString gives "{index:label}".
 */
package com.talsalia.vmark.watermark;

import java.util.Comparator;

public class OrderedLabel
{
	public Integer index;
	public String label;
	/**
	 * Sorts by index in ascending order; a null index throws NullPointerException.
	 */
	public static final Comparator<OrderedLabel> ORDER = (o1, o2) -> o1.index.compareTo(o2.index);

	public OrderedLabel(Integer theIndex, String theLabel)
	{
		index = theIndex;
		label = theLabel;
	}

	@Override
	public String toString()
	{
		return "{" + index + ":" + label + "}";
	}
}

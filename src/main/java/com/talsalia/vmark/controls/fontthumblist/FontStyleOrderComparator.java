/*
 * Orders font styles by their position in FontDescriptor.reservedNames, places names not in that
 * list after all reserved ones, and sorts two unreserved names alphabetically.
 */
package com.talsalia.vmark.controls.fontthumblist;

import java.util.Comparator;

final class FontStyleOrderComparator implements Comparator<FontDescriptor.FontStyle>
{
	final FontDescriptor owner;
	
	private FontStyleOrderComparator(FontDescriptor owner)
	{
		this.owner = owner;
	}
	
	@Override
	public int compare(FontDescriptor.FontStyle fs1, FontDescriptor.FontStyle fs2)
	{
		int index1 = FontDescriptor.reservedNames.indexOf(fs1.name);
		int index2 = FontDescriptor.reservedNames.indexOf(fs2.name);
		
		// For example, a reserved name at index 2 against an unreserved one compares as 2 against
		// the list size, so the reserved style sorts first.
		if (index1 < 0 && index2 < 0)
			return fs1.name.compareTo(fs2.name);
		else if (index1 < 0)
			index1 = FontDescriptor.reservedNames.size();
		else if (index2 < 0)
			index2 = FontDescriptor.reservedNames.size();
		
		return Integer.compare(index1, index2);
	}
	
	FontStyleOrderComparator(FontDescriptor owner, AccessMarker marker)
	{
		this(owner);
	}
}

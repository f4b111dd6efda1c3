/*
 * Orders font descriptors alphabetically by name, using case-sensitive String comparison.
 */
package com.talsalia.vmark.controls.fontthumblist;

import java.util.Comparator;

class FontNameComparator implements Comparator<FontDescriptor>
{
	@Override
	public int compare(FontDescriptor fd1, FontDescriptor fd2)
	{
		return fd1.getName().compareTo(fd2.getName());
	}
}

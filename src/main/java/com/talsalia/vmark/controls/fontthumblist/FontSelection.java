package com.talsalia.vmark.controls.fontthumblist;

import java.util.Objects;

/**
 * A font family with one of its styles, as a text item uses it (and "apply to all" copies it).
 */
public final class FontSelection
{
	public final FontDescriptor font;
	public final int styleIndex;

	public FontSelection(FontDescriptor font, int styleIndex)
	{
		this.font = font;
		this.styleIndex = styleIndex;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof FontSelection))
			return false;
		FontSelection other = (FontSelection) o;
		return Objects.equals(font, other.font) && styleIndex == other.styleIndex;
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(font) * 31 + styleIndex;
	}
}

package com.talsalia.vmark.controls.fontthumblist;

import com.talsalia.vmark.StringUtils;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import sun.font.Font2D;

class SystemFontDescriptor extends FontDescriptor
{
	private static final long serialVersionUID = -2406832153247730769L;
	
	private final String familyName;
	private final Vector<Font> familyFonts;
	
	private static final String[] STRINGS;
	
	static
	{
		final String[] decoded = new String[9];
		int count = 0;
		String encoded = "\362\203\327\377z]\027\317\237\323\263u_\353\322\233\317\263}_\353\336\327\337\3403P\363\327\233\004\371\230\332\367\007\324\225\332\372bK\343";
		int length = encoded.length();
		char segmentLength = '\u0006';
		int key = 81;
		int index = -1;
		boolean lastBlock = false;
		
		// Each segment is preceded by a char holding its length
		while (true)
		{
			index++;
			decoded[count++] = decode(encoded.substring(index, index + segmentLength), key);
			
			if ((index += segmentLength) < length)
			{
				segmentLength = encoded.charAt(index);
				continue;
			}
			
			if (lastBlock)
				break;
			
			// Continue with the second encoded block
			lastBlock = true;
			encoded = "\372\273\364\324Le\315\006\374\255\371\321Ts\013\327\266\364\331\035Y\334\364\265\361\336\006\374\255\371\321Ts\007\307\274\377\310Qq\332";
			length = encoded.length();
			segmentLength = '\u0007';
			key = 127;
			index = -1;
		}
		
		STRINGS = decoded;
	}
	
	public SystemFontDescriptor(String familyName, Vector<Font> familyFonts)
	{
		if (null == familyName)
			throw new IllegalArgumentException(STRINGS[1]);
		
		this.familyName = familyName;
		this.familyFonts = familyFonts;
	}
	
	@Override
	public String getName() 
	{
		return this.familyName;
	}

	@Override
	protected FontDescriptor.FontStyle[] loadStyles() 
	{
		final Vector<SystemFontStyle> styles = new Vector<SystemFontStyle>(this.familyFonts.size());
		
		final Map<String, Object> seenStyleNames = new HashMap<String, Object>();
		
		for (final Font systemFont : this.familyFonts)
		{
			String name = systemFont.getFontName().toLowerCase();
			final Font2D f2Font = FontDescriptor.getFont2D(systemFont);
			int f2DStyle = f2Font != null ? f2Font.getStyle() : 0;
			
			// Refine the reported style by markers in the font name
			switch (f2DStyle)
			{
				case Font.BOLD:
					if (name.contains(STRINGS[7]))
						f2DStyle = Font.BOLD | Font.ITALIC;
					else if (name.contains(STRINGS[3]))
						f2DStyle = Font.BOLD | Font.ITALIC;
					break;
				case Font.PLAIN:
					if (name.contains(STRINGS[5]))
						f2DStyle = Font.ITALIC;
					else if (name.contains(STRINGS[4]))
						f2DStyle = Font.ITALIC;
					break;
				default:
					break;
			}

			switch (f2DStyle)
			{
				case Font.BOLD | Font.ITALIC:
					name = STRINGS[6];
					break;
				case Font.ITALIC:
					name = STRINGS[0];
					break;
				case Font.BOLD:
					name = STRINGS[2];
					break;
				case Font.PLAIN:
					name = STRINGS[8];
					break;
				default:
					break;
			}
			
			// Only the first font of each style name is kept
			if (!seenStyleNames.containsKey(name))
			{
				styles.add(new SystemFontStyle(name, systemFont));
				seenStyleNames.put(name, null);
			}
		}
		
		return styles.toArray(new FontDescriptor.FontStyle[styles.size()]);
	}

	@Override
	protected Font createFont(int styleIndex)
	{
		return ((SystemFontStyle) this.getStyles()[styleIndex]).systemFont;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return (obj != null && obj instanceof SystemFontDescriptor) ? 
					StringUtils.areEqual(((SystemFontDescriptor) obj).familyName, this.familyName)
			   : super.equals(obj);
	}
	@Override
	public int hashCode()
	{
		return this.familyName.hashCode();
	}
	
	@Override
	public String toString()
	{
		return this.familyName;
	}
	
	private static String decode(String segment, int key)
	{
		final char[] chars = segment.toCharArray();
		int pos = 0;
		
		do
		{
			final int mask;
			switch (pos % 7)
			{
				case 0:
					mask = 234;
					break;
				case 1:
					mask = 166;
					break;
				case 2:
					mask = 231;
					break;
				case 3:
					mask = 194;
					break;
				case 4:
					mask = 66;
					break;
				case 5:
					mask = 111;
					break;
				default:
					mask = 215;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		}
		while (pos < chars.length);
		
		return new String(chars).intern();
	}
	
	class SystemFontStyle extends FontDescriptor.FontStyle
	{
		private static final long serialVersionUID = 7954828349518407063L;
		public final Font systemFont;
		
		/**
		 * @see FontDescriptor.FontStyle#FontStyle(String)
		 */
		SystemFontStyle(String name, Font systemFont)
		{
			super(name);
			this.systemFont = systemFont;
		}
	}
}

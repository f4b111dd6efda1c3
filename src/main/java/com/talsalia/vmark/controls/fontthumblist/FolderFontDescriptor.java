package com.talsalia.vmark.controls.fontthumblist;

import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.util.IO;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class FolderFontDescriptor extends FontDescriptor
{
	private static final long serialVersionUID = -4401833385359534663L;
	
	private final String folderName;
	
	private static final String[] STRINGS;
	
	static
	{
		final String[] decoded = new String[10];
		int count = 0;
		String encoded = "#\013\245'\311n\222\005\000\353\001\303l\205\004N\013\277%\020#\013\245'\311n\222\005\000\353\012\330a\215\011\007\011#\013\245'\311n\222\005\000";
		int length = encoded.length();
		char segmentLength = '\u000e';
		int key = 252;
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
			encoded = "\026H\347}\025{S\375\177\2216\312]X\263Y\2334\335\030u\347z\2301\332\006qH\362w\235;\013zS\377\177\324\021\315YP\372x\004zS\377\177\005^S\375o\207";
			length = encoded.length();
			segmentLength = '\u0004';
			key = 164;
			index = -1;
		}
		
		STRINGS = decoded;
	}
	
	public FolderFontDescriptor(String folderName)
	{
		this.folderName = folderName;
	}
	
	@Override
	public String getName() 
	{
		return this.folderName;
	}

	@Override
	public String toString()
	{
		return this.folderName;
	}
	
	@Override
	public int hashCode()
	{
		return this.folderName.hashCode();
	}
	
	@Override
	protected FontDescriptor.FontStyle[] loadStyles() 
	{
		final Vector<String> allFiles = IO.listFileNames(STRINGS[9] + File.separator + this.folderName);
		
		// Keep only files with one of the two accepted extensions
		for (int i = allFiles.size() - 1; i >= 0; i--)
		{
			final String fileName = allFiles.elementAt(i);

			if (!fileName.endsWith(STRINGS[4]) && !fileName.endsWith(STRINGS[1]))
				allFiles.removeElementAt(i);
		}
		
		final FontDescriptor.FontStyle[] styles = new FontDescriptor.FontStyle[allFiles.size()];
		
		for (int i = 0; i < allFiles.size(); i++)
		{
			final String fileName = allFiles.elementAt(i);
			String styleName = fileName;

			// Derive the style name from markers in the file name
			if (fileName.contains(STRINGS[8]) && fileName.contains(STRINGS[6]) && !fileName.contains(STRINGS[3]))
			{
				styleName = STRINGS[7];
			}
			else if (fileName.contains(STRINGS[3]))
			{
				if (fileName.contains(STRINGS[8]) && fileName.contains(STRINGS[6]))
					styleName = STRINGS[5];
				else if (fileName.contains(STRINGS[8]))
					styleName = STRINGS[0];
				else if (fileName.contains(STRINGS[6]))
					styleName = STRINGS[2];
				else
					styleName = STRINGS[3];
			}
			else
			{
				for (final String rName : reservedNames)
					if (styleName.contains(rName))
						styleName = rName;
			}

			styles[i] = new FolderFontStyle(styleName, fileName);
		}

		return styles;
	}

	@Override
	protected Font createFont(int styleIndex)
	{
		try (InputStream is = this.openStyleStream(styleIndex);)
		{
			final Font font = Font.createFont(Font.TRUETYPE_FONT, is);
			
			return font.deriveFont(attributes);
		}
		catch (IOException | FontFormatException e)
		{
			ErrorLogger.log(e);
		}
		
		return null;
	}
	
	private InputStream openStyleStream(int styleIndex) throws FileNotFoundException
	{
		return IO.openStream(STRINGS[9] + File.separator + this.folderName + File.separator + ((FolderFontStyle) this.getStyles()[styleIndex]).fileName);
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
					mask = 156;
					break;
				case 1:
					mask = 152;
					break;
				case 2:
					mask = 55;
					break;
				case 3:
					mask = 191;
					break;
				case 4:
					mask = 80;
					break;
				case 5:
					mask = 252;
					break;
				default:
					mask = 29;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		}
		while (pos < chars.length);
		
		return new String(chars).intern();
	}

	class FolderFontStyle extends FontDescriptor.FontStyle
	{
		private static final long serialVersionUID = 6591898252675903108L;
		public final String fileName;
	
		FolderFontStyle(String name, String fileName)
		{
			super(name);
			this.fileName = fileName;
		}
	}
}

package com.talsalia.vmark.controls.fontthumblist;

import com.FontException;
import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.StringUtils;
import com.talsalia.vmark.util.IO;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.UIManager;

import lombok.SneakyThrows;

import sun.font.Font2D;

import unnamed.av;

/**
 * A descriptor that represents a font family. A {@link FontDescriptor} consists of
 * {@link FontStyle} which also has a corresponding {@link Font}
 */
public abstract class FontDescriptor implements Serializable {

	private static final long serialVersionUID = 9672846059882830L;

	/**
	 * Font folder names that get edition 2.
	 */
	public static final String[] editionTwoNames;

	/**
	 * Font folder names that get edition 3.
	 */
	public static final String[] editionThreeNames;

	/**
	 * Attributes of the fonts
	 */
	public static final Map<TextAttribute,Object> attributes = new HashMap<>();

	public static final List<String> reservedNames;

	private static final Object lock = new Object();
	private static Vector<FontDescriptor> cachedFonts;
	private static Vector<FontDescriptor> systemFonts, folderFonts;
	private static FontListLoader loader;
	private static String disabledFonts;

	private static final String[] stringTable;

	static {
		// Decode the packed string table; the first part uses key 112, the second key 72
		final String[] strings = new String[189];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 10;
		int position = -1;
		int key = 112;
		boolean secondPart = false;
		while (true) {
			final char[] chars = packed.substring(++position, position + partLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
					case 0:
						mask = 80;
						break;
					case 1:
						mask = 86;
						break;
					case 2:
						mask = 250;
						break;
					case 3:
						mask = 215;
						break;
					case 4:
						mask = 115;
						break;
					case 5:
						mask = 186;
						break;
					default:
						mask = 30;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = packed.length();
			partLength = 11;
			position = -1;
			key = 72;
			secondPart = true;
		}
		stringTable = strings;

		editionTwoNames = new String[] {
				stringTable[104], stringTable[79], stringTable[156], stringTable[105], stringTable[108],
				stringTable[87], stringTable[73], stringTable[119], stringTable[166], stringTable[132],
				stringTable[64], stringTable[95], stringTable[122], stringTable[143], stringTable[27],
				stringTable[129], stringTable[29], stringTable[43], stringTable[137], stringTable[117],
				stringTable[113], stringTable[123], stringTable[149], stringTable[89], stringTable[90],
				stringTable[146], stringTable[62], stringTable[47], stringTable[35], stringTable[41],
				stringTable[101], stringTable[70], stringTable[40], stringTable[67], stringTable[110],
				stringTable[153], stringTable[138], stringTable[173], stringTable[183], stringTable[152],
				stringTable[112], stringTable[39], stringTable[106], stringTable[94], stringTable[158],
				stringTable[98], stringTable[126], stringTable[78], stringTable[92], stringTable[102],
				stringTable[139], stringTable[175], stringTable[174], stringTable[65], stringTable[2],
				stringTable[85], stringTable[59], stringTable[54], stringTable[63], stringTable[8],
				stringTable[140], stringTable[4], stringTable[28], stringTable[168], stringTable[68],
				stringTable[147], stringTable[186], stringTable[142]
		};

		editionThreeNames = new String[] {
				stringTable[151], stringTable[66], stringTable[76], stringTable[170], stringTable[20],
				stringTable[72], stringTable[30], stringTable[131], stringTable[24], stringTable[48],
				stringTable[0], stringTable[46], stringTable[18], stringTable[182], stringTable[124],
				stringTable[184], stringTable[52], stringTable[34], stringTable[172], stringTable[145],
				stringTable[57], stringTable[97], stringTable[135], stringTable[185], stringTable[77],
				stringTable[83], stringTable[157], stringTable[53], stringTable[51], stringTable[99],
				stringTable[178], stringTable[49], stringTable[163], stringTable[50], stringTable[7],
				stringTable[176], stringTable[12], stringTable[36], stringTable[118], stringTable[33],
				stringTable[120], stringTable[177], stringTable[187], stringTable[111], stringTable[14],
				stringTable[130], stringTable[114], stringTable[13], stringTable[55], stringTable[61],
				stringTable[116], stringTable[80], stringTable[148], stringTable[3], stringTable[15],
				stringTable[134], stringTable[96], stringTable[9], stringTable[26], stringTable[21],
				stringTable[127], stringTable[180], stringTable[38], stringTable[107], stringTable[128],
				stringTable[84], stringTable[86], stringTable[141], stringTable[91], stringTable[165],
				stringTable[19], stringTable[10], stringTable[167], stringTable[6], stringTable[37],
				stringTable[25], stringTable[71], stringTable[161], stringTable[171], stringTable[121],
				stringTable[81], stringTable[188], stringTable[136], stringTable[69], stringTable[144],
				stringTable[74], stringTable[88], stringTable[179], stringTable[150], stringTable[16],
				stringTable[5], stringTable[125]
		};

		reservedNames = Arrays.asList(
				stringTable[23],
				stringTable[44],
				stringTable[159],
				stringTable[109],
				stringTable[164],
				stringTable[82],
				stringTable[56],
				stringTable[11],
				stringTable[169],
				stringTable[100]
		);

		attributes.put(TextAttribute.SIZE,30);
		attributes.put(java.awt.font.TextAttribute.KERNING, java.awt.font.TextAttribute.KERNING_ON);

		disabledFonts = IO.settings().get(stringTable[17],"");
		if (disabledFonts == null)
			disabledFonts = "";

	}

	/**
	 * Gets default font descriptor
	 * @return The default fonts descriptor
	 */
	public static FontDescriptor getDefault() {
		return find(stringTable[174]);
	}

	/**
	 * Gets the default font to use
	 * @return The default font
	 */
	public static Font getDefaultFont() {
		return getFontOfStyle(30);
	}

	/**
	 * Derives a font from the default font, applying
	 * a new size to the font
	 * @param size The new size to derive
	 * @return A font with the given size
	 */
	public static Font getFontOfSize(float size) {
		return getDefault().getRegularFont().deriveFont(size);
	}

	/**
	 * Derives a font from the default font, applying
	 * a new style to the font
	 * @param style The new style to derive
	 * @return A font with the given style
	 */
	public static Font getFontOfStyle(int style) {
		return getDefault().getRegularFont().deriveFont(style);
	}


	/**
	 * A list of fonts installed on the system, excluded families left out.
	 * @return The loaded system fonts
	 */
	@SneakyThrows
	static Vector<FontDescriptor> getSystemFonts() {

		if (systemFonts == null) {
			final Vector<FontDescriptor> descriptors = new Vector<>();

			final Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
			final Map<String,Vector<Font>> families = new HashMap<>();

			for (final Font font : fonts) {
				final String family = font.getFamily();
				if (isExcluded(family))
					continue;
				families.computeIfAbsent(family, f -> new Vector<>()).add(font.deriveFont(attributes));
			}

			for (String name : families.keySet()) {
				final Vector<Font> childFonts = families.get(name);
				descriptors.add(new SystemFontDescriptor(name, childFonts));
			}
			systemFonts = descriptors;
		}
		return systemFonts;
	}

	/**
	 * Retrieves the fonts whose directories lie in the fonts folder, one directory per font family,
	 * and starts the background font loader on first use.
	 * @return A vector of folder fonts
	 * @throws Exception if the fonts folder cannot be read
	 */
	public static Vector<FontDescriptor> getFolderFonts() throws Exception {

		if (folderFonts == null) {
			final Vector<FontDescriptor> descriptors = new Vector<>();
			final Vector<String> names = IO.listNames(stringTable[154]);
			for (String name : names) {

				if (Files.isDirectory(IO.resolve(IO.baseDir, stringTable[154] + File.separator + name))) {


						FolderFontDescriptor fontDesc = new FolderFontDescriptor(name);

						// Names listed for edition 2 or 3 get that edition, all others edition 4
						if (Arrays.binarySearch(editionTwoNames, name) >= 0)
							fontDesc.edition = 2;
						else if (Arrays.binarySearch(editionThreeNames, name) >= 0)
							fontDesc.edition = 3;
						else
							fontDesc.edition = 4;

						descriptors.add(fontDesc);
				}
			}
			folderFonts = descriptors;

			if (loader == null) {
				loader = new FontListLoader();
				loader.execute();
			}
		}
		return folderFonts;
	}

	private static int indexOf(List<FontDescriptor> fonts, String name) throws Exception {
		for (int i = 0, size = fonts.size(); i < size; ++i) {
			if (StringUtils.equals(fonts.get(i).getName(), name))
				return i;
		}
		return -1;
	}

	/**
	 * Returns all fonts from the font loader, falling back to the folder fonts when loading fails.
	 * @return The loaded fonts
	 */
	@SneakyThrows
	public static Vector<FontDescriptor> getFonts() {
		if (cachedFonts == null) {
			if (loader == null)
				loader = new FontListLoader();
			try {
				cachedFonts = loader.get();
			} catch (Exception e) {
				ErrorLogger.log(e);
				cachedFonts = getFolderFonts();
			}
		}
		return cachedFonts;
	}

	/**
	 * Families that start with one of the reserved prefixes or were disabled are excluded.
	 * @param family The font family name
	 * @return true if the family is excluded
	 */
	protected static boolean isExcluded(String family) throws Exception {

		if (family.startsWith(stringTable[32]))
			return true;

		if (family.startsWith(stringTable[45]))
			return true;

		if (family.startsWith(stringTable[133]))
			return true;

		if (family.startsWith(stringTable[155]))
			return true;

		if (family.startsWith(stringTable[75]))
			return true;

		if (family.startsWith(stringTable[93]))
			return true;

		if (family.startsWith(stringTable[31]))
			return true;

		if (family.startsWith(stringTable[162]))
			return true;

		if (family.startsWith(stringTable[58]))
			return true;

		if (family.startsWith(stringTable[22]))
			return true;

		return disabledFonts.contains(family);
	}

	/**
	 * Reads the Font2D of a font through reflection.
	 * @param aFont an instance of the Font class
	 * @return the Font2D of the font, null if it cannot be read
	 */
	static Font2D getFont2D(Font aFont) {
		try {
			final Method f2dm = Font.class.getDeclaredMethod(stringTable[103]);
			f2dm.setAccessible(true);
			final Font2D f2d = (Font2D) f2dm.invoke(aFont);
			return f2d;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Finds a font descriptor with the given name
	 * @param name      The name of the font
	 * @return A font descriptor, null if not found
	 */
	@SneakyThrows
	public static FontDescriptor find(String name) {
		if (StringUtils.isBlank(name))
			throw new FontException(stringTable[60]);

		if (cachedFonts == null) {
			final List<FontDescriptor> fonts = getFolderFonts();
			final int index = indexOf(fonts, name);
			if (index >= 0)
				return fonts.get(index);
		}

		for (final FontDescriptor fd : getFonts()) {
			if (name.equals(fd.getName()))
				return fd;
		}
		return null;
	}

	private transient Font[] styleFonts; //By default all instances are initialized to null.
	public int    edition; //2, 3 or 4
	private boolean     disabled;
	private static String lookupKey;

	public FontDescriptor() { }

	public abstract String getName();

	/**
	 * Returns the styles of this font, sorted when there is more than one.
	 * A disabled font has a single placeholder style.
	 * @return the styles of this font
	 */
	public FontStyle[] getStyles() {
		if (disabled)
			styles = new FontStyle[] { new FontStyle(stringTable[23]) };

		if (styles == null) {
			styles = loadStyles();
			if (styles.length > 1)
				Arrays.sort(styles, new FontStyleOrderComparator(this, null));
		}

		return styles;
	}
	private	FontStyle[] styles;

	protected abstract FontStyle[] loadStyles();

	public int indexOfStyle(String style) {
		FontStyle[] styles = getStyles();
		for (int i = 0; i < styles.length; ++i) {
			if (StringUtils.equals(styles[i].name, style))
				return i;
		}
		return -1;
	}

	/**
	 * Loads a font with the given style
	 * @param which  The index of the style
	 * @return a font with the correct style
	 */
	@av
	public Font getFont(int which) {
		if (disabled)
			return UIManager.getFont(stringTable[115]);

		if (styleFonts == null)
			styleFonts = new Font[getStyles().length];

		if (which < 0)
			which = 0;

		if (styleFonts.length == 0)
			return new Font(stringTable[1],Font.PLAIN,30);

		if (styleFonts[which] == null) {
			Font font = createFont(which);
			if (font == null) {
				//Retry up to 3 times while the font is not available yet
				int attempts = 0;
				while (font == null && attempts < 3) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ignored) { }
					font = createFont(which);
					attempts++;
				}

				if (font == null)
					font = new Font(stringTable[1],Font.PLAIN,30);
			}
			styleFonts[which] =  font;
		}
		return styleFonts[which];
	}

	/**
	 * Returns the font of the style with the given name if found, if not the regular font
	 * @param name      The name of the style
	 * @return the font with the given name
	 */
	public Font getStyleFont(String name) throws Exception {
		final int style = indexOfStyle(name);
		if (style < 0)
			return getRegularFont();
		return getFont(style);
	}

	/**
	 * Creates a font that corresponds to the given style
	 * @param style The index of the style
	 * @return a font
	 */
	protected abstract Font createFont(int style);

	public Font getRegularFont() {
		return getFont(0);
	}

	public void disable() throws Exception {

		if (disabled)
			return;

		disabled = true;

		synchronized (lock) {
			if (!disabledFonts.contains(getName())) {
				disabledFonts += getName() + "";
				IO.settings().put(stringTable[17], disabledFonts);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass())
			return super.equals(o);
		return StringUtils.equals(((FontDescriptor) o).getName(), getName());
	}

	public static void setLookupKey(String lookupKey) {
		FontDescriptor.lookupKey = lookupKey;
	}

	public static String getLookupKey() {
		return lookupKey;
	}

	public class FontStyle implements Serializable {

		private static final long serialVersionUID = -3940105531821963771L;

		public final String name;

		public FontStyle(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof FontStyle))
				return super.equals(o);
			FontStyle fs = (FontStyle)o;
			return StringUtils.equals(fs.name, name);
		}
	}
}

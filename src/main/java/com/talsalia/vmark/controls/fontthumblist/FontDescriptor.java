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

import org.jetbrains.annotations.NotNull;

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
		String packed = "kT\357\310m\011sG\344\324P\257\034I@\014dC\340\306U\277NsC\370\316e\011rO\355\317w\257\001UU\014gC\344\323j\277\003\000v\346\322p\012yC\346\313l\275\032AO\346\011tG\344\300f\270\007NC\010oP\357\325o\245\015K\003e^\345\007rI\341\314j\276\032\012sW\377\306g\253NoH\357\015mC\356\316v\247NiR\353\313j\251\007pr\252\364b\244\035\005pT\353\323b\012pI\343\325f\276NoH\357\006rI\350\310w\245\021yG\344\310m\257NkG\354\301f\257\035AR\360\015DO\371\306a\246\013D`\345\311w\271\021lO\350\325f\352,AU\341\302q\274\007LJ\357\015sV\357\304j\253\002\000c\346\316w\257\014iH\356\316f\352(LI\375\302q\005rS\350\316h\011wO\344\300g\243\000GU\007rC\355\322o\253\034\016kG\377\324k\253\000\000u\351\325j\272\032\015tO\376\316o\246\007UK\252\360f\250\011rI\372\306#\231\017NU\006aH\356\316h\253\014jI\371\302e\243\000\000u\353\311p\005aH\376\310m\005kG\346\306n\006s_\347\305l\246\001\016\013pG\371\324j\245\000\000i\344\302\006mC\355\325j\247\015bJ\353\304h\352!PU\252\350m\257\010pr\252\364f\270\007F\004tC\341\310\007sG\344\304k\257\024\013cI\347\316m\255NsI\345\311\014cG\350\316m\352=KC\376\304k\010bI\345\300b\246\001O\010FG\347\316o\243\013S\023aT\351\317j\276\013CR\371\207G\253\033GN\376\302q\006iR\353\313j\251\006dO\353\313l\255\006lC\341\323l\244\006bO\376\323f\270\005kN\353\311g\017oJ\356\207P\276\017NB\353\325g\352:t\006oU\375\306o\256\011nI\376\310#\231\017NU\011mG\374\302m\352>RI\014nI\376\316`\243\017\000r\357\337w\013dT\345\316g\352=ET\343\301\014qS\353\323w\270\001CC\344\323l\006mC\356\316v\247\007mI\344\310w\245\000\010wC\350\303j\244\011S\012dT\345\316g\352=AH\371\026TN\357\207e\245\000T\006\344\306n\257NIU\252\305o\253\000K\011qS\357\324w\270\007AJ\005bC\374\306m\013ed\252\340b\270\017MI\344\303\007aJ\346\302q\276\017\020dC\340\306U\277NsG\344\324#\207\001NI\007hG\344\303o\257\013\011cG\344\323b\270\013LJ\017lO\350\302q\253\032II\344\207P\253\000S\014vG\370\302o\253NrI\377\311g\005cG\350\316m\006uD\377\311w\277\011iU\376\310h\3529ED\015aJ\357\300q\257\027A\006\331\306m\271\004vO\355\306\011sG\344\324P\257\034I@\004hO\344\303\011nO\362\316f\352!NC\013cT\357\323f\352<OS\344\303\015aD\370\316o\352(AR\354\306`\257\007rG\346\302t\253\027\011uH\343\304b\352!NC\014lO\355\317w\352'TG\346\316`\006nI\350\316o\257\012sO\355\312b\270NoH\357\005dI\371\316p\007sO\355\311j\241\017\010aJ\357\300q\257\027A\010vI\346\313h\245\034N\007bG\344\300f\270\035\005bG\371\316`\017sI\377\325`\257NcI\356\302#\232\034O\014cT\343\312p\245\000\000r\357\337w\005sC\370\316e\005cI\372\324f";
		int packedLength = packed.length();
		int partLength = 5;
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
			packed = "Yr\337\372U\226$y\013Jq\320\360O\235vKr\323\375\012Uq\334\353H\227$j\177\306\011[q\307\355\\\227\"l{\012Vq\306\360\033\2413jw\324\014Zr\323\374P\322\037l\177\336\366X\012Zl\327\372\033\2413jw\324\006[k\302\355N\237\011\177{\306\331T\234\"*Z\004Y|\327\363\004Y}\337\372\006[q\335\364R\227\007K\177\306\366H\224/\012Yz\304\372U\206vHl\335\013Zq\336\373\033\273\"yr\333\374\005[\177\300\373T\020Hr\323\346]\223?j>\366\366H\202:yg\011[q\337\371T\200\"y\177\004Yl\304\360\007Hq\302\357R\234%\030^q\334\353x\2329wm\327\355\025\226?k\177\320\363^\226\020wp\306\011Ik\333\374P\2017vz\005Yl\333\362T\010H\177\321\366]\2335w\015Yr\324\376\033\241:y|\222\320U\227\011H\177\306\352Z\322\031v{\005Mr\306\355Z\010Ys\323\355Z\234\"p\004Ym\323\357\004Tq\300\376\006B{\313\376_\223\025[q\304\372I\22728\\\313\277b\235#j>\365\355Z\2213\011Jk\301\354T\322\031v{\022Kv\323\373T\205%8W\334\353T\322\032qy\332\353\005Yp\306\366X\014Hq\334\353Z\23498M\323\361H\005S\177\300\363Z\005Yr\336\376U\013\\w\323\363T\225\037vn\307\353\020Jq\320\360O\235v[q\334\373^\234%}z\004Uk\336\366\005NJ\201\255\010\015Yl\321\367R\20498\\\336\376X\231\012[v\323\361\\\223vWp\327\016\\\177\334\374R\23418M\321\355R\202\"\011^w\300\376\033\2417vm\012Kr\323\375T\322d/n\312\011Wn\327\361\033\2417vm\011Ys\323\353R\221vK]\010Nw\326\376W\235=y\021U{\300\355R\2053yj\332\372I\322\005yp\301\012Z{\320\376H\322\030}k\327\020Tw\320\372I\223\"qq\334\277h\227$qx\014J\177\337\362^\206\"w>\375\361^\011Yk\326\366T\205?|{\011Oq\300\364\033\2417vm\013_l\327\376O\322\000q|\327\354\006[w\334\345^\236\006[\177\304\372Z\206\005~q\334\353H\012Uq\334\360H\2027{{\326\010Y}\336\360U\2335y\007Vq\300\366X\2238\011[q\300\362T\2007vj\004Zq\336\373\006kj\313\363^\201\020M|\307\361O\207v[q\334\373^\234%}z\012Wn\327\361h\213;zq\336\010Wl\320\366O\2009v\005Tw\325\367O\017Kq\307\355X\227vK\177\334\354\033\242$w\005Yr\333\374^\024Kj\333\361O\322\003tj\300\376\033\267.h\177\334\373^\226\004T\177\306\360\005Zr\323\374P\013Qp\321\360U\2019t\177\306\376\013M|\307\361O\207vUq\334\360\014U{\300\355R\2053yj\332\372I\005[v\327\350B\013\\{\330\376m\207vK\177\334\354\010\\\177\313\354\033\2758}\006Wf\313\370^\234\020H{\300\362Z\2343vj\222\322Z\200=}l\006Vk\334\366O\235\010Nq\336\353Z\233$}\012K\177\321\355Z\2373vj\335\011{\177\306\376W\2351m{\012Tw\336\366O\223vWp\327\005[v\333\351T\014Tk\321\364R\227%l>\365\352B\006V{\307\353T\234\007Tq\320\354O\227$\004Hr\323\346\007Mp\331\372V\202\"";
			packedLength = packed.length();
			partLength = 8;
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
		attributes.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);

		disabledFonts = IO.getPreferences().get(stringTable[17],"");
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
		return getFontOfSize(30);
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
			if (StringUtils.areEqual(fonts.get(i).getName(), name))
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
				(loader = new FontListLoader()).execute();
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

		return isDisabled(family);
	}

	/** Whether the disabled-font list (one family a line) holds this family as a whole line. */
	private static boolean isDisabled(String family) {
		return ("\n" + disabledFonts).contains("\n" + family + "\n");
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
			return (Font2D) f2dm.invoke(aFont);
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
			if (StringUtils.areEqual(styles[i].name, style))
				return i;
		}
		return -1;
	}

	/**
	 * Loads a font with the given style
	 * @param which  The index of the style
	 * @return a font with the correct style
	 */
	@NotNull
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
			if (!isDisabled(getName())) {
				disabledFonts += getName() + "\n";
				IO.getPreferences().put(stringTable[17], disabledFonts);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass())
			return super.equals(o);
		return StringUtils.areEqual(((FontDescriptor) o).getName(), getName());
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
			return StringUtils.areEqual(fs.name, name);
		}
	}
}

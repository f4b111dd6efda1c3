/*
 * Builds a Swing look and feel that takes the defaults table of the platform's system look and
 * feel and overwrites many of its entries with its own colors, fonts, borders, insets, sizes and
 * component UI class names. Every key it installs, plus its name, description and three font-style
 * lookups, comes from a static string table that is rebuilt at class load by XOR-decoding two
 * packed literals. Instance fields prepare the shared values once per instance. getDefaults then
 * asks the delegate for its table and runs installUiClasses before installUiDefaults on it. Sizes
 * go through UiScale, so borders, insets, dimensions and fonts follow the display scale.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.controls.fontthumblist.FontDescriptor;
import com.talsalia.vmark.imaging.ColorUtils;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;

/**
 * Custom look and feel that delegates to the system look and feel and overrides its defaults.
 */
public class WatermarkLookAndFeel extends LookAndFeel {

    /**
     * Point size shared by the base, bold, italic and bold-italic fonts. It is set during class
     * initialization after the string table is built, so it is ready before any constructor reads
     * it.
     */
    public static final float baseFontSize;
    /**
     * Holds 126 decoded strings that the rest of the class reads by fixed index. The first block
     * fills it from index 0 and the second continues where the first stopped, so changing a part
     * length or the part count in either literal shifts every later index.
     */
    private static final String[] uiStrings;

    static {
        // count is shared by both loops, so the second block appends after the first instead of
        // overwriting it; the array must have room for every part of both literals.
        String[] strings = new String[126];
        int count = 0;
        // First packed block, decoded with key 252; its first part is 11 characters long.
        String data = "|\021\240\364\265=>D\020\215\311\013{\027\252\357\2378\031I\006\215\311\027n\033\252\355\222 /M\020\214\345\213 \035A\021\264\344\33524F\000\017|\025\272\354\226z<Z\035\274\303\23484Z\023|\034\255\355\221\0302[\000\366\362\232:<k\033\264\357\201\023}=\370\363\22057MT\265\357\2271{]\032\253\345\207\015~\031\271\362\230z(X\025\273\351\2353\012d\025\272\345\237z=G\032\254\020x\006\267\347\2011([6\271\362\33524F\000\024{\030\261\344\226&u\\\034\255\355\221\0064D\030\267\366\226&\016x\033\250\365\203\031>F\001\366\346\234:/\030k\033\265\342\234\0264PZ\272\365\207 4F<\261\347\23382O\034\254\024j\001\254\364\234:uN\033\273\365\200\0355X\001\254\315\222$\020z\025\274\351\234\026.\\\000\267\356\33524F\000\020~\031\271\362\230z>Z\006\267\362\260;7G\006\026|\034\255\355\221\0302[\000\366\360\2011([\021\274\303\23484Z\015k\034\275\343\230\0264PZ\276\357\235 \032{\027\252\357\2378\031I\006\366\355\232:2E\001\265\324\233!6J'\261\372\226\017g\004\254\351\234:\013I\032\275\256\225;5\\\024l\006\267\360\24355M\030\366\356\234 2K\021\236\357\235 \025|\034\255\355\221\0302[\000\366\342\234&?M\006\233\357\237;)\035g\001\254\360\206 \010M\000\254\351\2353(\006\034\261\347\23382O\034\254\303\23484Z\023j\001\254\364\234:u[\034\271\344\234#\023M\035\277\350\207\031j\001\254\364\234:uL\035\253\341\2218>L2\267\362\2263)G\001\266\344\014{\004\261\356\2351)\006\022\267\356\207\020|\021\240\364\265=>D\020\366\342\234&?M\006\017j\001\254\364\234:uZ\033\264\354\234\">Z\013j\001\254\364\234:uN\033\266\364\030l\006\267\360\24355M\030\366\350\232:/n\033\252\345\224&4]\032\274\007X\006\275\363\2001?\017m\020\261\364\234&\013I\032\275\256\225;5\\Dd\033\267\353\32355LT\276\345\2268{G\022\370\364\2331{_\025\254\345\2019:Z\037\370\360\201;<Z\025\265\240\234\">ZT\254\350\226t(Q\007\254\345\236t7G\033\263\240\222:?\010\022\275\345\237\015e\021\266\365\272 >EZ\276\357\235 \010Z\021\264\345\222'>L\026z\025\274\351\234\026.\\\000\267\356\3356:K\037\277\362\234!5L\026n\033\266\364\24017M\027\254\357\201z(M\030\275\343\207=4F\031j\001\254\364\234:u\\\021\240\364\274:7Q2\267\362\2263)G\001\266\344\023n\033\266\364\24017M\027\254\357\201z9G\006\274\345\201\016{\004\261\356\2351)\006\026\267\362\2271)\017|\025\272\342\2260\013I\032\275\256\225;5\\\016Z\021\264\345\222'>LT\213\320\262\027\036\022~\031\271\362\230z,I\006\266\351\2353\030G\030\267\362\032g\001\254\360\206 \010M\000\254\351\2353(\006\007\275\343\207=4F2\267\356\207\031j\001\254\364\234:u\\\021\240\364\274:7Q6\271\343\2303)G\001\266\344\020x\025\266\345\237z9I\027\263\347\201;.F\020\025`\035\266\364\24355M\030\366\343\222$/A\033\266\306\234:/\024k\033\266\364\201;7j\001\254\364\234:uE\025\252\347\232:\011\177\025\254\345\2019:Z\037\012k\033\265\342\234\0264P!\221\024~\031\271\362\230z>Z\006\267\362\2675)C7\267\354\234&\006a\000\271\354\2327\010j\001\254\364\234:\016a\010{\030\261\344\226&\016a\034{\027\252\357\2378\031I\006\366\351\2357)M\031\275\356\207\026.\\\000\267\356\2645+\021|\035\254\354\2260\031G\006\274\345\201z=G\032\254\026j\001\254\364\234:uD\025\272\345\237\0224Z\021\277\362\234!5L\027j\001\254\364\234:uI\027\273\345\235 \031I\027\263\347\201;.F\020\012|\025\272\354\226z=G\032\254\005{$\231\303\266\020k\033\265\342\234\0264PZ\250\341\22702F\023\033g\001\254\360\206 \010M\000\254\351\2353(\006\034\261\347\23382O\034\254\301\2017\022k\033\266\364\201;7j\001\254\364\234:uN\033\266\364\031{\027\252\357\2378\031I\006\366\341\237#:Q\007\213\350\234#\017@\001\265\342\030n\033\266\364\260<4G\007\275\362\33502[\025\272\354\2260\035G\032\254\011e\021\266\365\33524F\000\024k\033\266\364\201;7j\001\254\364\234:uJ\033\252\344\226&\030n\033\266\364\260<4G\007\275\362\3352:D\030\272\341\220?\035G\032\254\025k\033\265\342\234\0264PZ\272\365\207 4F'\260\341\227;,\031j\001\254\364\234:uZ\033\264\354\234\">Z2\267\362\2263)G\001\266\344\031k\033\265\342\234\0264PZ\272\365\207 4F0\271\362\230\0073I\020\267\367\020d\025\272\345\237z9I\027\263\347\201;.F\020\015j\001\254\364\234:uG\004\271\361\2061\020{\030\261\344\226&u\\\034\255\355\221\0072R\021\022`\035\266\364\24355M\030\366\364\226,/n\033\266\364\025~\031\271\362\230z3G\002\275\362\26158C\023\252\357\206:?\017{\027\252\357\2378\031I\006\366\367\2320/@\021|\033\277\347\2371\031]\000\254\357\235z=G\032\254\023~\035\275\367\203;)\\Z\272\341\220?<Z\033\255\356\227\026x\006\267\347\2011([6\271\362\33524Z\021\277\362\234!5L\017k\033\265\342\234\0264PZ\272\357\2010>Z\015j\001\254\364\234:uJ\033\252\344\226&\004j\033\264\344\030j\001\254\364\234:uX\006\275\363\2001?n\033\252\345\224&4]\032\274\016|\021\240\364\265=>D\020\366\346\234:/\037j\001\254\364\234:u\\\021\240\364\274:7Q5\273\364\232\">j\025\273\353\224&4]\032\274";
        int dataLength = data.length();
        // Length of the first part only; every later length is read from the data itself.
        int partLength = 11;
        // Starts at -1 because the loop increments pos before each part, which lands on 0 for the
        // first part and steps over the length character before each later one.
        int pos = -1;
        // Each further part is preceded by a character holding its length
        while (true) {
            // Trace: pos becomes 0 and the part spans [0, 11). pos then moves to 11, where the
            // next length is read. The next pass increments it to 12, so that length character is
            // not decoded into the following part.
            pos++;
            strings[count++] = decode(data.substring(pos, pos + partLength), 252);
            pos += partLength;
            // Stops when a part ends exactly at the end of the literal; no length character
            // follows the last part.
            if (pos >= dataLength) {
                break;
            }
            // The char is widened to an int, so a later part can be up to 65535 characters long.
            partLength = data.charAt(pos);
        }
        // Second packed block, walked the same way with key 131 and a first part of 17 characters;
        // its parts fill the slots after the first block's last entry.
        data = "\004g\316\233\351Y\0125j\304\224\353YK\"e\303\015\003n\337\213\334JJ2%\301\220\342_\021\001f\306\215\347\005W?j\303\220\373hK;d\325\036\003j\305\223\351\005B8h\322\214\317NH;C\316\230\344GM0c\323\275\343Y@2y\022\023y\310\217\334JJ2g\211\227\345EP\021d\311\213\025\004h\325\220\340Gt6e\302\321\356JG<l\325\220\371E@\032\030~\323\217\371_w2\177\323\226\342LWyc\302\236\350BJ0M\310\221\370\015\025~\323\213\343E\012:j\325\230\345E\023\024c\302\234\347iK/%\305\236\357@C%d\322\221\350\017\003n\337\213\315YA6%\305\220\376OA%\021\025~\323\213\343E\0121d\325\232\353YK\"e\303\015\024d\312\235\343iK/%\301\220\342_\017\004h\325\220\340Gf6y\211\213\344^I5\032\003c\322\222\356gM$\177\211\231\355BH2o\341\220\376NC%d\322\221\350\020\001f\306\215\347\005M#j\313\226\357mK9\177\024\001f\306\215\347\005F8g\303\266\370JH>h\341\220\342_\022\003d\310\223\316JVyi\306\234\347LV8~\311\233\031\024d\312\235\343iK/%\305\212\370_K9I\306\234\347LV8~\311\233\020\004h\325\220\340Gf6y\211\235\343Y@2y\021\004h\325\220\340Gt6e\302\321\356DV3n\325\021\001f\306\215\347\005W#y\310\224\351|M3\177\317\012\025~\323\213\343E\0126y\304\026\025~\323\213\343E\012;j\305\232\340iE4`\300\215\343^J3\035\030~\323\217\371_w2\177\323\226\342LWyg\316\221\347mK%n\300\215\343^J3\025\030}\302\215\340J]\037d\324\213\242_M#g\302\271\343EP\034\004h\325\220\340Gf6y\211\233\351HV2f\302\221\370iQ#\177\310\221\313JT\030\021d\311\213\337NH2h\323\220\376\005F8y\303\232\376|M3\177\317\023\003c\322\222\356gM$\177\211\215\345EC\000b\303\213\344\022\007j\324\214\373DV3M\316\232\340O\0121d\311\213\027\025~\323\213\343E\0126h\323\226\372Nf6h\314\230\376DQ9o\030\004h\325\220\340Gf6y\211\213\344^I5C\316\230\344GM0c\323\025\030}\302\215\340J]\037d\324\213\242GM9n\344\220\340DV\034\025~\323\213\343E\012;j\305\232\340jG#b\321\232\316JG<l\325\220\371E@\020\003j\305\223\351cA6o\302\215\242MK9\177\014\003d\310\223\330BTym\310\221\370\025\030{\323\226\343Et6e\302\321\356JG<l\325\220\371E@\013\025d\313\233\254bP6g\316\234\011\033b\324\213\242MK9\177\015\003n\337\213\315YA6%\301\220\342_\021\004g\316\233\351Y\0121d\325\232\353YK\"e\303\024\022m\301\232\357_t%n\321\226\351\\\012:j\325\230\345E";
        dataLength = data.length();
        partLength = 17;
        // Reset so the first increment lands on index 0 of the new literal.
        pos = -1;
        while (true) {
            pos++;
            strings[count++] = decode(data.substring(pos, pos + partLength), 131);
            pos += partLength;
            if (pos >= dataLength) {
                break;
            }
            partLength = data.charAt(pos);
        }
        // Assigned only after both blocks are filled, so every reader sees the complete table.
        uiStrings = strings;
        baseFontSize = UiScale.scale(14.0F);
    }

    /**
     * Applies XOR to each character with key XOR a mask chosen by position from a seven-value
     * cycle, so positions 0, 7 and 14 share a mask. Because XOR undoes itself, running the output
     * through the same key and cycle gives back the input. The result is interned, so equal
     * strings become one shared instance.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        // A part of at most one character is decoded once before the length check
        boolean checkLength = chars.length > 1;
        // On the first pass the loop runs whatever the length. After that it runs while index is
        // below the array length, so a part of n characters, n at least 1, is processed exactly n
        // times.
        while (!checkLength || index < chars.length) {
            int mask;
            // Changing any one mask alters every seventh character of every part in both blocks.
            switch (index % 7) {
                case 0:
                    mask = 212;
                    break;
                case 1:
                    mask = 136;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 124;
                    break;
                case 4:
                    mask = 15;
                    break;
                case 5:
                    mask = 168;
                    break;
                default:
                    mask = 167;
                    break;
            }
            // Both key and mask are below 256, so only the low 8 bits of each char change and the
            // high byte is kept.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
            // From the second pass on, the length test governs the loop.
            checkLength = true;
        }
        return new String(chars).intern();
    }

    /**
     * Creates an empty border (top, left, bottom, right), scaled when UI scaling is active.
     */
    public static javax.swing.border.EmptyBorder scaledEmptyBorder(int top, int left, int bottom, int right) {
        // Scaling applies only when both flags are set; otherwise the raw values pass through.
        // Each side is truncated toward zero after multiplying, so a factor of 1.5 turns 5 into 7
        // and 10 into 15.
        if (Settings.scalingEnabled && UiScale.enabled) {
            top = (int)(top * UiScale.factor);
            left = (int)(left * UiScale.factor);
            bottom = (int)(bottom * UiScale.factor);
            right = (int)(right * UiScale.factor);
        }
        // The result is a plain EmptyBorder, not a UIResource.
        return new javax.swing.border.EmptyBorder(top, left, bottom, right);
    }

    /**
     * Scale Insets (top, left, bottom, right).
     */
    public static InsetsUIResource scaledInsets(int top, int left, int bottom, int right) {
        // Uses the same truncation as scaledEmptyBorder: with a factor of 1.25, insets (0, 2, 0,
        // 2) stay (0, 2, 0, 2) because 2.5 truncates to 2.
        if (Settings.scalingEnabled && UiScale.enabled) {
            top = (int)(top * UiScale.factor);
            left = (int)(left * UiScale.factor);
            bottom = (int)(bottom * UiScale.factor);
            right = (int)(right * UiScale.factor);
        }

        // The UIResource marker lets Swing replace these insets when the look and feel changes,
        // unlike insets set by application code.
        return new InsetsUIResource(top, left, bottom, right);
    }
        
    /**
     * Scale Dimension (width, height)
     */
    public static Dimension scaledDimension(int width, int height) {
        // With a factor of 1.5, the (10, 40) size installed below becomes (15, 60); unless both
        // flags are set it stays (10, 40).
        if (Settings.scalingEnabled && UiScale.enabled) {
            width = (int)(width * UiScale.factor);
            height = (int)(height * UiScale.factor);
        }

        return new Dimension(width, height);
    }

    /**
     * Autoboxed Integer 0, shared by every entry set to zero.
     */
    final Object zero = 0;
    final Boolean falseValue = Boolean.FALSE;
    final Boolean trueValue = Boolean.TRUE;

    // Core colors
    final ColorUIResource panelBackground = new ColorUIResource(new Color(247, 247, 247));
    final ColorUIResource lightBackground = new ColorUIResource(new Color(243, 243, 243));
    /**
     * An int argument is read as a packed 0xRRGGBB value with full opacity.
     */
    final ColorUIResource nearBlack = new ColorUIResource(3);
    final ColorUIResource accentColor = new ColorUIResource(new Color(15102005));
    final ColorUIResource secondaryColor = new ColorUIResource(new Color(11753003));
    final ColorUIResource pressedColor = new ColorUIResource(new Color(13392179));

    // Colors
    final ColorUIResource disabledColor = new ColorUIResource(0.5f, 0.5f, 0.5f);
    final ColorUIResource textColor = new ColorUIResource(new Color(6316130));
    final ColorUIResource lightBorderColor = new ColorUIResource(220, 220, 220);
    final ColorUIResource mediumBorderColor = new ColorUIResource(180, 180, 180);
    final ColorUIResource successColor = new ColorUIResource(62, 176, 132);
    final ColorUIResource successDarkColor = new ColorUIResource(50, 124, 89);

    // Themed colors
    final ColorUIResource whiteColor = new ColorUIResource(255, 255, 255);
    final ColorUIResource errorColor = new ColorUIResource(191, 47, 34);
    final ColorUIResource errorDarkColor = new ColorUIResource(124, 37, 32);
    final ColorUIResource whiteText = new ColorUIResource(255, 255, 255);
    final ColorUIResource shadowColor = new ColorUIResource(6750200);

    /**
     * Same RGB value as accentColor, but a separate instance.
     */
    final ColorUIResource selectionColor = new ColorUIResource(new Color(15102005));
    final ColorUIResource focusColor = new ColorUIResource(new Color(12145198));
    final ColorUIResource contentBackground = new ColorUIResource(255, 255, 255);
    final ColorUIResource linkColor = new ColorUIResource(16, 69, 149);

    final javax.swing.border.Border noBorder = new javax.swing.border.EmptyBorder(0, 0, 0, 0);
    /**
     * Built from panelBackground through ColorUtils.withAlpha with 240, then wrapped again as a
     * ColorUIResource.
     */
    final ColorUIResource hoverBackground = new ColorUIResource(ColorUtils.withAlpha(panelBackground, 240));
    final ColorUIResource toolbarBackground = new ColorUIResource(new Color(235, 235, 235));

    /**
     * The scaling helpers are called while the instance is constructed, so later changes to the
     * scaling flags do not affect this instance's fields.
     */
    final InsetsUIResource tabInsets = scaledInsets(0, 2, 0, 2);
    /**
     * Same padding as buttonBorder, but a distinct object.
     */
    final javax.swing.border.Border tabBorder = scaledEmptyBorder(5, 10, 5, 10);
    final ColorUIResource warningColor = new ColorUIResource(new Color(255, 71, 59));
    final javax.swing.border.Border buttonBorder = scaledEmptyBorder(5, 10, 5, 10);

    /**
     * Assigned in the constructor because they depend on FontDescriptor and on the static
     * baseFontSize.
     */
    final java.awt.Font baseFont;
    final java.awt.Font boldFont;
    final java.awt.Font boldItalicFont;
    final java.awt.Font italicFont;
    final java.awt.Font defaultFont;
    final java.awt.Font smallFont;
    final java.awt.Font largeFont;
    final java.awt.Font mediumFont;
    final java.awt.Font titleFont;
    final java.awt.Font subtitleFont;
    final java.awt.Font menuFont;
    final java.awt.Font captionFont;
    final java.awt.Font strongFont;
    final java.awt.Font bodyFont;

    final InsetsUIResource compactInsets = scaledInsets(0, 2, 0, 2);
    final javax.swing.border.EmptyBorder paddingBorder = scaledEmptyBorder(3, 4, 1, 4);
    /**
     * lightBorderColor and paddingBorder are declared above, so instance initializers running in
     * textual order have already set them; the line is painted outside the padding.
     */
    final javax.swing.border.Border textFieldBorder = new javax.swing.border.CompoundBorder(
            new javax.swing.border.LineBorder(lightBorderColor),
            paddingBorder);
    /**
     * LazyInputMap takes alternating key-stroke and action entries, here two bindings, and builds
     * the InputMap only when it is first looked up. It reads uiStrings, which class initialization
     * has filled before any instance exists.
     */
    final UIDefaults.LazyInputMap inputMap = new UIDefaults.LazyInputMap(new Object[] {
            uiStrings[58], uiStrings[29], uiStrings[40], uiStrings[33]
    });
    /**
     * Passing false for hasalpha forces full opacity whatever the int's top byte is.
     */
    final ColorUIResource gridColor = new ColorUIResource(new Color(14803425, false));
    final ColorUIResource separatorColor = new ColorUIResource(new Color(15102005, false));
    /**
     * Passing true makes the int's top byte the alpha, so this color carries its own translucency.
     */
    final ColorUIResource overlayColor = new ColorUIResource(new Color(904583065, true));
    /**
     * Scaled once per instance and installed as boxed Integers further below.
     */
    final int spacing = UiScale.scale(6);   // General spacing
    final int lineWidth = UiScale.scale(2); // Border width
    /**
     * One scaled line in lightBorderColor, shared by two entries in installUiDefaults.
     */
    final Border focusBorder = new LineBorder(lightBorderColor, UiScale.scale(1));

    /**
     * System look and feel instance that supplies the base defaults and receives the initialize
     * and uninitialize calls.
     */
    final LookAndFeel delegate;

    /**
     * Declares Exception because reflective loading and instantiation can fail, for example with
     * ClassNotFoundException or InstantiationException.
     */
    public WatermarkLookAndFeel() throws Exception {
        // Read first but checked only after every font is built; a value of zero leads to a
        // Notifier message.
        int guardValue = RuntimeFlags.guard();
        // Use the system look and feel as the delegate
        String systemLaf = UIManager.getSystemLookAndFeelClassName();
        // The context class loader is used, and initialize=true runs the class's static
        // initializers on loading.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // The system class name passes through ClassNameDecoder before loading; the cast throws
        // ClassCastException if the loaded class is not a LookAndFeel.
        delegate = (LookAndFeel)Class.forName(
                ClassNameDecoder.decode(systemLaf),
                true, cl)
                .newInstance();

        FontDescriptor fd = FontDescriptor.getDefault();
        // The base font comes from the static getFontOfSize, while the styled fonts come from the
        // default descriptor instance.
        this.baseFont = FontDescriptor.getFontOfSize(baseFontSize);
        // Derive different font styles from the base font with explicit size
        this.boldFont = fd.getStyleFont(uiStrings[81]).deriveFont(java.awt.Font.BOLD, baseFontSize);
        // Font.BOLD | Font.ITALIC gives style 3, so both bits are set on the derived font.
        this.boldItalicFont = fd.getStyleFont(uiStrings[121]).deriveFont(java.awt.Font.BOLD | java.awt.Font.ITALIC, baseFontSize);
        this.italicFont = fd.getStyleFont(uiStrings[50]).deriveFont(java.awt.Font.ITALIC, baseFontSize);

        // The alias fields share instances rather than copies, so every entry installed with
        // defaultFont, menuFont or baseFont holds the same Font object.
        this.defaultFont = baseFont;
        // deriveFont(float) keeps family and style and changes only the size; these sizes are
        // scaled on their own, not from baseFontSize.
        this.smallFont = baseFont.deriveFont(UiScale.scale(12f));
        this.largeFont = baseFont.deriveFont(UiScale.scale(24f));
        this.mediumFont = baseFont.deriveFont(UiScale.scale(16f));
        this.strongFont = boldFont;
        this.bodyFont = baseFont.deriveFont(UiScale.scale(17f));
        this.titleFont = largeFont;
        this.subtitleFont = mediumFont;
        this.menuFont = baseFont;
        this.captionFont = italicFont;

        // Reached only when construction gets this far without an exception.
        if (guardValue == 0) {
            Notifier.show(uiStrings[5]);
        }
    
    }

    @Override
    public String getName() {
        // Name and ID return the same table entry.
        return uiStrings[47];
    }

    @Override
    public String getID() {
        return uiStrings[47];
    }

    @Override
    public String getDescription() {
        return uiStrings[31];
    }

    @Override
    public boolean isNativeLookAndFeel() {
        // Reports false even though its defaults start from the native look and feel.
        return false;
    }

    @Override
    public boolean getSupportsWindowDecorations() {
        // Window decoration support is whatever the system look and feel reports.
        return delegate.getSupportsWindowDecorations();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSupportedLookAndFeel() {
        // Returns true on every platform; UIManager.setLookAndFeel refuses, with
        // UnsupportedLookAndFeelException, any look and feel that returns false here.
        return true;
    }

    @Override
    public void initialize() {
        super.initialize();
        // UIManager calls initialize only on this object, so the delegate is set up from here.
        delegate.initialize();
    }

    @Override
    public void uninitialize() {
        super.uninitialize();
        // Mirrors initialize: this class's teardown runs first, then the delegate's.
        delegate.uninitialize();
    }

    @Override
    public UIDefaults getDefaults() {
        // Starts from the delegate's table and changes it in place; the same table object is
        // returned.
        UIDefaults defaults = delegate.getDefaults();
        
        // Install custom UI classes
        installUiClasses(defaults);
        
        // Install custom UI defaults
        installUiDefaults(defaults);

        return defaults;
    }

    /**
     * Installs custom UI classes
     * @param defaults the defaults to update
     */
    private void installUiClasses(UIDefaults defaults) {
        // Values are class-name strings; UIDefaults.getUI loads the named ComponentUI class for
        // the key a component returns from getUIClassID, and that class needs a static
        // createUI(JComponent) method.
        defaults.put(uiStrings[51], RoundedButtonUI.class.getName());
        defaults.put(uiStrings[1], CustomScrollBarUI.class.getName());
        defaults.put(uiStrings[52], WatermarkSliderUI.class.getName());
        defaults.put(uiStrings[48], ArrowHost.class.getName());
        defaults.put(uiStrings[0], WatermarkTextFieldUI.class.getName());
    }


    /**
     * Overrides default fonts, colors and other keys
     * @param defaults the defaults to update
     */
    private void installUiDefaults(UIDefaults defaults) {
        // Each put replaces the delegate's value for that key; a key put twice would keep the
        // later value.
        defaults.put(uiStrings[63], baseFont);
        defaults.put(uiStrings[42], boldFont);
        defaults.put(uiStrings[100], boldItalicFont);
        defaults.put(uiStrings[99], italicFont);
        defaults.put(uiStrings[44], panelBackground);
        defaults.put(uiStrings[55], linkColor);
        defaults.put(uiStrings[77], panelBackground);
        defaults.put(uiStrings[90], panelBackground);
        defaults.put(uiStrings[120], panelBackground);
        defaults.put(uiStrings[70], panelBackground);
        defaults.put(uiStrings[93], panelBackground);
        defaults.put(uiStrings[34], panelBackground);
        defaults.put(uiStrings[107], panelBackground);
        defaults.put(uiStrings[101], panelBackground);
        // nearBlack is installed only here.
        defaults.put(uiStrings[95], nearBlack);
        defaults.put(uiStrings[56], accentColor);
        defaults.put(uiStrings[114], secondaryColor);
        defaults.put(uiStrings[23], disabledColor);
        defaults.put(uiStrings[26], trueValue);
        defaults.put(uiStrings[82], pressedColor);
        defaults.put(uiStrings[80], buttonBorder);
        defaults.put(uiStrings[71], falseValue);
        defaults.put(uiStrings[27], strongFont);
        // The int result is autoboxed to an Integer; it equals the spacing field's value but is
        // computed again on each getDefaults call.
        defaults.put(uiStrings[106], UiScale.scale(6));
        // The shared zero object is reused here and for two keys further down.
        defaults.put(uiStrings[22], zero);
        // The lazy map object itself is installed; Swing turns it into an InputMap on the first
        // lookup of this key.
        defaults.put(uiStrings[12], inputMap);
        defaults.put(uiStrings[92], compactInsets);
        defaults.put(uiStrings[20], lightBorderColor);
        defaults.put(uiStrings[98], mediumBorderColor);
        defaults.put(uiStrings[43], successColor);
        defaults.put(uiStrings[84], successDarkColor);
        defaults.put(uiStrings[36], whiteColor);
        defaults.put(uiStrings[14], errorColor);
        defaults.put(uiStrings[49], errorDarkColor);
        defaults.put(uiStrings[68], whiteText);
        defaults.put(uiStrings[4], selectionColor);
        defaults.put(uiStrings[108], focusColor);
        defaults.put(uiStrings[21], contentBackground);
        defaults.put(uiStrings[112], UiScale.scale(2));
        defaults.put(uiStrings[125], UiScale.scale(8));
        defaults.put(uiStrings[60], UiScale.scale(15));
        defaults.put(uiStrings[105], UiScale.scale(2.0f));
        defaults.put(uiStrings[28], textColor);
        // Most text-related keys share the single defaultFont instance, so changing that field
        // changes all of them.
        defaults.put(uiStrings[7], defaultFont);
        defaults.put(uiStrings[16], defaultFont);
        defaults.put(uiStrings[13], defaultFont);
        defaults.put(uiStrings[76], defaultFont);
        defaults.put(uiStrings[96], defaultFont);
        defaults.put(uiStrings[122], defaultFont);
        defaults.put(uiStrings[57], defaultFont);
        defaults.put(uiStrings[118], defaultFont);
        defaults.put(uiStrings[83], defaultFont);
        defaults.put(uiStrings[123], defaultFont);
        defaults.put(uiStrings[86], defaultFont);
        defaults.put(uiStrings[30], defaultFont);
        defaults.put(uiStrings[2], defaultFont);
        defaults.put(uiStrings[113], defaultFont);
        defaults.put(uiStrings[24], defaultFont);
        defaults.put(uiStrings[64], defaultFont);
        defaults.put(uiStrings[32], defaultFont);
        defaults.put(uiStrings[10], defaultFont);
        defaults.put(uiStrings[39], defaultFont);
        defaults.put(uiStrings[8], defaultFont);
        defaults.put(uiStrings[18], defaultFont);
        // smallFont is installed only under this key.
        defaults.put(uiStrings[119], smallFont);
        defaults.put(uiStrings[66], defaultFont);
        defaults.put(uiStrings[74], hoverBackground);
        defaults.put(uiStrings[117], toolbarBackground);
        defaults.put(uiStrings[61], bodyFont);
        defaults.put(uiStrings[46], tabInsets);
        defaults.put(uiStrings[65], tabBorder);
        defaults.put(uiStrings[89], largeFont);
        defaults.put(uiStrings[19], mediumFont);
        defaults.put(uiStrings[37], separatorColor);
        // The int fields are autoboxed to Integer when they are stored.
        defaults.put(uiStrings[6], spacing);
        defaults.put(uiStrings[35], overlayColor);
        defaults.put(uiStrings[3], gridColor);
        defaults.put(uiStrings[111], lineWidth);
        defaults.put(uiStrings[78], separatorColor);
        defaults.put(uiStrings[15], overlayColor);
        defaults.put(uiStrings[87], shadowColor);
        defaults.put(uiStrings[75], UiScale.scale(10));
        // Scaled on each getDefaults call and stored as a plain Dimension, not a UIResource.
        defaults.put(uiStrings[17], scaledDimension(10, 40));
        // The literal false autoboxes to Boolean.FALSE, the same object as falseValue.
        defaults.put(uiStrings[62], false);
        defaults.put(uiStrings[53], zero);
        defaults.put(uiStrings[110], zero);
        defaults.put(uiStrings[103], noBorder);
        // With hasalpha true, 0x30000000 means alpha 0x30, that is 48 of 255, with RGB all zero: a
        // faint black. The 0x80000000 value below gives alpha 128, about half-opaque black.
        defaults.put(uiStrings[97], new ColorUIResource(new Color(0x30000000, true)));
        defaults.put(uiStrings[115], new ColorUIResource(new Color(0x80000000, true)));
        defaults.put(uiStrings[104], noBorder);
        // A separate ColorUIResource with the same color as the field, not the field instance
        // itself.
        defaults.put(uiStrings[85], new ColorUIResource(lightBorderColor));
        defaults.put(uiStrings[124], new ColorUIResource(accentColor));
        defaults.put(uiStrings[9], new ColorUIResource(pressedColor));
        defaults.put(uiStrings[72], scaledDimension(20, 20));
        defaults.put(uiStrings[25], textFieldBorder);
        defaults.put(uiStrings[94], paddingBorder);
        defaults.put(uiStrings[79], focusBorder);
        // Built again on each getDefaults call, unlike the insets held in fields.
        defaults.put(uiStrings[59], scaledInsets(1,1,0,1));
        // Same value as the earlier half-opaque black entry, but a separate instance.
        defaults.put(uiStrings[69], new ColorUIResource(new Color(0x80000000, true)));
        defaults.put(uiStrings[102], panelBackground);
        defaults.put(uiStrings[38], focusBorder);
        defaults.put(uiStrings[11], panelBackground);
        defaults.put(uiStrings[67], lightBackground);
        defaults.put(uiStrings[41], warningColor);
        defaults.put(uiStrings[54], defaultFont);
        defaults.put(uiStrings[116], lightBorderColor);
        defaults.put(uiStrings[88], noBorder);
        defaults.put(uiStrings[91], titleFont);
        defaults.put(uiStrings[109], subtitleFont);
        defaults.put(uiStrings[73], menuFont);
        // captionFont is the italic font at baseFontSize.
        defaults.put(uiStrings[45], captionFont);

    }


}

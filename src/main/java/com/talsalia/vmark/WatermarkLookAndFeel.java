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

    public static final float baseFontSize;
    private static final String[] uiStrings;

    static {
        String[] strings = new String[126];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 11;
        int pos = -1;
        // Each further part is preceded by a character holding its length
        while (true) {
            pos++;
            strings[count++] = decode(data.substring(pos, pos + partLength), 252);
            pos += partLength;
            if (pos >= dataLength) {
                break;
            }
            partLength = data.charAt(pos);
        }
        data = "";
        dataLength = data.length();
        partLength = 17;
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
        uiStrings = strings;
        baseFontSize = UiScale.scale(14.0F);
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        // A part of at most one character is decoded once before the length check
        boolean checkLength = chars.length > 1;
        while (!checkLength || index < chars.length) {
            int mask;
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
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
            checkLength = true;
        }
        return new String(chars).intern();
    }

    /**
     * Creates an empty border (top, left, bottom, right), scaled when UI scaling is active.
     */
    public static javax.swing.border.EmptyBorder scaledEmptyBorder(int top, int left, int bottom, int right) {
        if (Settings.scalingEnabled && UiScale.active) {
            top = (int)(top * UiScale.factor);
            left = (int)(left * UiScale.factor);
            bottom = (int)(bottom * UiScale.factor);
            right = (int)(right * UiScale.factor);
        }
        return new javax.swing.border.EmptyBorder(top, left, bottom, right);
    }

    /**
     * Scale Insets (top, left, bottom, right).
     */
    public static InsetsUIResource scaledInsets(int top, int left, int bottom, int right) {
        if (Settings.scalingEnabled && UiScale.active) {
            top = (int)(top * UiScale.factor);
            left = (int)(left * UiScale.factor);
            bottom = (int)(bottom * UiScale.factor);
            right = (int)(right * UiScale.factor);
        }

        return new InsetsUIResource(top, left, bottom, right);
    }
        
    /**
     * Scale Dimension (width, height)
     */
    public static Dimension scaledDimension(int width, int height) {
        if (Settings.scalingEnabled && UiScale.active) {
            width = (int)(width * UiScale.factor);
            height = (int)(height * UiScale.factor);
        }

        return new Dimension(width, height);
    }

    final Object zero = 0;
    final Boolean falseValue = Boolean.FALSE;
    final Boolean trueValue = Boolean.TRUE;

    // Core colors
    final ColorUIResource panelBackground = new ColorUIResource(new Color(247, 247, 247));
    final ColorUIResource lightBackground = new ColorUIResource(new Color(243, 243, 243));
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

    final ColorUIResource selectionColor = new ColorUIResource(new Color(15102005));
    final ColorUIResource focusColor = new ColorUIResource(new Color(12145198));
    final ColorUIResource contentBackground = new ColorUIResource(255, 255, 255);
    final ColorUIResource linkColor = new ColorUIResource(16, 69, 149);

    final javax.swing.border.Border noBorder = new javax.swing.border.EmptyBorder(0, 0, 0, 0);
    final ColorUIResource hoverBackground = new ColorUIResource(ColorUtils.withAlpha(panelBackground, 240));
    final ColorUIResource toolbarBackground = new ColorUIResource(new Color(235, 235, 235));

    final InsetsUIResource tabInsets = scaledInsets(0, 2, 0, 2);
    final javax.swing.border.Border tabBorder = scaledEmptyBorder(5, 10, 5, 10);
    final ColorUIResource warningColor = new ColorUIResource(new Color(255, 71, 59));
    final javax.swing.border.Border buttonBorder = scaledEmptyBorder(5, 10, 5, 10);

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
    final javax.swing.border.Border textFieldBorder = new javax.swing.border.CompoundBorder(
            new javax.swing.border.LineBorder(lightBorderColor),
            paddingBorder);
    final UIDefaults.LazyInputMap inputMap = new UIDefaults.LazyInputMap(new Object[] {
            uiStrings[58], uiStrings[29], uiStrings[40], uiStrings[33]
    });
    final ColorUIResource gridColor = new ColorUIResource(new Color(14803425, false));
    final ColorUIResource separatorColor = new ColorUIResource(new Color(15102005, false));
    final ColorUIResource overlayColor = new ColorUIResource(new Color(904583065, true));
    final int spacing = com.talsalia.vmark.UiScale.scale(6);                                      // General spacing
    final int lineWidth = com.talsalia.vmark.UiScale.scale(2);                                   // Border width
    final Border focusBorder = new LineBorder(lightBorderColor, com.talsalia.vmark.UiScale.scale(1));

    final LookAndFeel delegate;

    public WatermarkLookAndFeel() throws Exception {
        int generation = UiScale.mode();
        // Use the system look and feel as the delegate
        String systemLaf = UIManager.getSystemLookAndFeelClassName();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        delegate = (LookAndFeel)Class.forName(
                ClassNameDecoder.decode(systemLaf),
                true, cl)
                .newInstance();

        FontDescriptor fd = FontDescriptor.getDefault();
        java.awt.Font baseFontLocal = FontDescriptor.getFontOfSize(baseFontSize);


        this.baseFont = baseFontLocal;
        // Derive different font styles from the base font with explicit size
        this.boldFont = fd.getStyleFont(uiStrings[81]).deriveFont(java.awt.Font.BOLD, baseFontSize);
        this.boldItalicFont = fd.getStyleFont(uiStrings[121]).deriveFont(java.awt.Font.BOLD | java.awt.Font.ITALIC, baseFontSize);
        this.italicFont = fd.getStyleFont(uiStrings[50]).deriveFont(java.awt.Font.ITALIC, baseFontSize);

        this.defaultFont = baseFont;
        this.smallFont = baseFont.deriveFont(com.talsalia.vmark.UiScale.scale(12f));
        this.largeFont = baseFont.deriveFont(com.talsalia.vmark.UiScale.scale(24f));
        this.mediumFont = baseFont.deriveFont(com.talsalia.vmark.UiScale.scale(16f));
        this.strongFont = boldFont;
        this.bodyFont = baseFont.deriveFont(com.talsalia.vmark.UiScale.scale(17f));
        this.titleFont = largeFont;
        this.subtitleFont = mediumFont;
        this.menuFont = baseFont;
        this.captionFont = italicFont;

        if (generation == 0) {
            Notifier.log(uiStrings[5]);
        }
    
    }

    @Override
    public String getName() {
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
        return false;
    }

    @Override
    public boolean getSupportsWindowDecorations() {
        return delegate.getSupportsWindowDecorations();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSupportedLookAndFeel() {
        return true;
    }

    @Override
    public void initialize() {
        super.initialize();
        delegate.initialize();
    }

    @Override
    public void uninitialize() {
        super.uninitialize();
        delegate.uninitialize();
    }

    @Override
    public UIDefaults getDefaults() {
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
        defaults.put(uiStrings[51], RoundedButtonUI.class.getName());
        defaults.put(uiStrings[1], ScrollBarUI.class.getName());
        defaults.put(uiStrings[52], WatermarkSliderUI.class.getName());
        defaults.put(uiStrings[48], ArrowHost.class.getName());
        defaults.put(uiStrings[0], WatermarkTextFieldUI.class.getName());
    }


    /**
     * Overrides default fonts, colors and other keys
     * @param defaults the defaults to update
     */
    private void installUiDefaults(UIDefaults defaults) {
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
        defaults.put(uiStrings[95], nearBlack);
        defaults.put(uiStrings[56], accentColor);
        defaults.put(uiStrings[114], secondaryColor);
        defaults.put(uiStrings[23], disabledColor);
        defaults.put(uiStrings[26], trueValue);
        defaults.put(uiStrings[82], pressedColor);
        defaults.put(uiStrings[80], buttonBorder);
        defaults.put(uiStrings[71], falseValue);
        defaults.put(uiStrings[27], strongFont);
        defaults.put(uiStrings[106], UiScale.scale(6));
        defaults.put(uiStrings[22], zero);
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
        defaults.put(uiStrings[6], spacing);
        defaults.put(uiStrings[35], overlayColor);
        defaults.put(uiStrings[3], gridColor);
        defaults.put(uiStrings[111], lineWidth);
        defaults.put(uiStrings[78], separatorColor);
        defaults.put(uiStrings[15], overlayColor);
        defaults.put(uiStrings[87], shadowColor);
        defaults.put(uiStrings[75], UiScale.scale(10));
        defaults.put(uiStrings[17], scaledDimension(10, 40));
        defaults.put(uiStrings[62], false);
        defaults.put(uiStrings[53], zero);
        defaults.put(uiStrings[110], zero);
        defaults.put(uiStrings[103], noBorder);
        defaults.put(uiStrings[97], new ColorUIResource(new Color(0x30000000, true)));
        defaults.put(uiStrings[115], new ColorUIResource(new Color(0x80000000, true)));
        defaults.put(uiStrings[104], noBorder);
        defaults.put(uiStrings[85], new ColorUIResource(lightBorderColor));
        defaults.put(uiStrings[124], new ColorUIResource(accentColor));
        defaults.put(uiStrings[9], new ColorUIResource(pressedColor));
        defaults.put(uiStrings[72], scaledDimension(20, 20));
        defaults.put(uiStrings[25], textFieldBorder);
        defaults.put(uiStrings[94], paddingBorder);
        defaults.put(uiStrings[79], focusBorder);
        defaults.put(uiStrings[59], scaledInsets(1,1,0,1));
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
        defaults.put(uiStrings[45], captionFont);

    }


}

/*
 * Renders an editable text as a filled glyph outline on an image, with optional angle-bracket tags
 * that are replaced by details of the image being processed. The tags are expanded against the
 * ImageInfo passed to accept. The expanded text, the derived AWT font and the unscaled outline
 * size are kept in transient caches, and every setter that affects them clears them. Measuring and
 * painting both go through createOutline, which lays the display text out with TextLayout.
 * addControls builds the Swing editing panel, whose text field, symbol menu and choosers write
 * back through the setters. All constant strings come from a table that the static initializer
 * builds before emptyText and defaultFontName are assigned.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.Messages;
import com.talsalia.vmark.ItemSelectionHandler;
import com.talsalia.vmark.StringUtils;
import com.talsalia.vmark.controls.SimilarItemsButton;
import com.talsalia.vmark.controls.CollapsiblePanel;
import com.talsalia.vmark.controls.UiConstants;
import com.talsalia.vmark.controls.fontthumblist.FontDescriptor;
import com.talsalia.vmark.controls.fontthumblist.FontSelection;
import com.talsalia.vmark.controls.fontthumblist.FontChooserFactory;
import com.talsalia.vmark.controls.fontthumblist.FontThumbCell;
import com.talsalia.vmark.controls.wedit.WatermarkEdit;
import com.talsalia.vmark.imaging.BufferedImages;
import com.talsalia.vmark.imaging.GeometryUtils;
import com.talsalia.vmark.imaging.ImageInfo;
import com.talsalia.vmark.imaging.ImageSize;
import com.talsalia.vmark.watermark.ImageCallback;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import net.miginfocom.layout.CC;
import org.jetbrains.annotations.NotNull;

/**
 * As an ImageCallback it receives the image being processed, and as a ColorTarget it joins colour
 * editing shared with other items.
 */
public class TextWatermarkItem extends WatermarkItem implements ImageCallback, ColorTarget {

    private static final long serialVersionUID = 9049688353779416969L;
    /**
     * Placeholder from the message bundle, drawn in red whenever the item has no text to show.
     */
    private static final String emptyText;
    /**
     * Looked up by the no-argument constructor. It is filled from the string table at class load
     * and is public and mutable, so it can be changed before new items are created.
     */
    public static String defaultFontName;
    private Color color;
    private String text;
    private FontDescriptor font;
    private int styleIndex;
    /**
     * Point size used to derive the AWT font; zero or less keeps the descriptor's own size.
     */
    private float fontSize;
    /**
     * Transient caches rebuilt lazily after deserialization or after a setter clears them;
     * cachedSize holds the unscaled outline size and cachedDisplayText the tag-expanded text.
     */
    private transient Font cachedFont;
    /**
     * Image the tags are expanded against; while null, the raw text is shown.
     */
    private transient ImageInfo imageInfo;
    private transient ImageSize cachedSize;
    private transient String cachedDisplayText;

    /**
     * If no font of the default name is found, the descriptor stays null, so setFont forces style
     * 0 and getSize reports a zero size.
     */
    public TextWatermarkItem() {
        this.text = strings[2];
        this.color = Color.WHITE;
        setFont(FontDescriptor.find(defaultFontName), 0);
    }

    /**
     * The font is applied through setFont so that the null-font style rule holds and the caches
     * start empty.
     */
    public TextWatermarkItem(TextWatermarkItem other) {
        super(other);
        this.text = other.text;
        this.color = other.color;
        setFont(other.getFont(), other.getStyleIndex());
        this.fontSize = other.fontSize;
        copyState(other);
    }

    @Override
    public TextWatermarkItem clone() {
        return new TextWatermarkItem(this);
    }

    /**
     * Compares text, colour, font descriptor and style index on top of the superclass checks; the
     * point size and the image caches do not take part.
     */
    @Override
    protected boolean isSameAs(WatermarkItem otherItem) {
        if (!super.isSameAs(otherItem))
            return false;

        if (!(otherItem instanceof TextWatermarkItem))
            return false;

        TextWatermarkItem other = (TextWatermarkItem) otherItem;

        if (!StringUtils.areEqual(this.text, other.text))
            return false;

        if (!this.color.equals(other.color))
            return false;

        if (!Objects.equals(this.font, other.font))
            return false;

        if (this.styleIndex != other.styleIndex)
            return false;

        return true;

    }

    public String getText() {
        return this.text;
    }

    /**
     * A null argument is stored as an empty string. Clearing both caches makes the next measure or
     * paint re-expand the tags and re-measure the outline.
     */
    public void setText(String text) {
        if (StringUtils.areEqual(this.text, text))
            return;

        this.text = text != null ? text : "";
        this.cachedDisplayText = null;
        this.cachedSize = null;
        firePropertyChange(strings[1]);
    }

    public FontDescriptor getFont() {
        return this.font;
    }

    public FontSelection getFontSelection() {
        return new FontSelection(this.font, this.styleIndex);
    }

    public int getStyleIndex() {
        return this.styleIndex;
    }

    /**
     * Sets font and style in one go
     */
    public void setFont(FontDescriptor font, int styleIndex) {
        // This is an identity check, not equals, so an equal but distinct descriptor still goes
        // through the rescale below.
        if (this.font == font && this.styleIndex == styleIndex)
            return;

        // remember the scaled size before the font change
        ImageSize sizeBeforeChange = getScaledSize();

        this.font = font;
        this.styleIndex = styleIndex;
        if (this.font == null) {
            this.styleIndex = 0;
        }

        this.cachedFont = null;
        this.cachedSize = null;

        // scale item back to what it was before font change
        ImageSize scaledSize = getScaledSize();

        // Rescales only when both widths are positive, which keeps the factor finite. Example: a
        // scaled width of 200 before and 100 after, at scale 1.5, gives 1.5 * 200 / 100 = 3.0, so
        // the visible width stays 200.
        if (scaledSize.width > 0 && sizeBeforeChange.width > 0)
            setScale(getScale() * sizeBeforeChange.width / scaledSize.width);

        firePropertyChange(strings[7]);
    }

    /** Sets the point size the text outline is measured at (0: the font's own size). */
    public void setFontSize(int size) {
        // The int argument is compared with the stored float; the value is used only when
        // positive, in getAwtFont.
        if (this.fontSize == size)
            return;
        this.fontSize = size;
        this.cachedFont = null;
        this.cachedSize = null;
        firePropertyChange(strings[7]);
    }

    public void setFontSelection(FontSelection selection) {
        setFont(selection.font, selection.styleIndex);
    }

    public void setStyleIndex(int styleIndex) {
        setFont(this.font, styleIndex);
    }

    @Override
    @NotNull
    public Color getColor() {
        // Falls back to white when no colour is set, so callers get a non-null value.
        if (this.color == null)
            this.color = Color.white;

        if (this.color == null)
            throwError(0);
        return this.color;
    }

    @Override
    public void setColor(@NotNull Color color) {
        // A null colour goes to throwError(1), which throws IllegalArgumentException. The identity
        // check after it suppresses the event only when the same Color instance is passed again.
        if (color == null)
            throwError(1);

        if (this.color == color)
            return;

        this.color = color;
        firePropertyChange(strings[14]);
    }

    @Override
    public void accept(ImageInfo image) {
        // The same or an equal image keeps the caches, so repeated calls for one image cost
        // nothing.
        if (this.imageInfo == image) return;
        if (this.imageInfo != null && this.imageInfo.equals(image)) return;

        this.imageInfo = image;
        this.cachedSize = null;
        this.cachedDisplayText = null;

        // refresh is called only when the text contains both '<' and '>', while the property event
        // fires on every new image.
        if (text.contains("<") && text.contains(">"))
            refresh();
        firePropertyChange("text");
    }

    @Override
    public void addControls(JComponent panel, WatermarkEdit editor) {
        // This local field shadows the text member inside this method and its lambdas.
        final JTextField text = new JTextField(getText());
        // Edits in the field are forwarded by a TextItemDocumentListener that is given this item
        // and the field.
        text.getDocument().addDocumentListener(new TextItemDocumentListener(this, text));

        final int panelWidth = UiConstants.panelWidth;

        // Text
        panel.add(new JLabel(Messages.get(MessageKey.ITEM_HUD_TEXT)));
        panel.add(text, new CC().wrap().width(panelWidth + ""));
        JButton buttonAddSymbol = new JButton(Messages.get(MessageKey.ITEM_HUD_ADD_SYMBOL));
        // The popup is rebuilt on each click. Every entry inserts its token at the caret of the
        // field through insertAt.
        buttonAddSymbol.addActionListener(e -> {
            JPopupMenu menu = new JPopupMenu();
            JMenuItem symbolItem = new JMenuItem("\u00a9");
            symbolItem.addActionListener(e1 -> insertAt(text, "\u00a9"));
            menu.add(symbolItem);

            JMenuItem fileNameItem = new JMenuItem(Messages.get(MessageKey.ITEM_HUD_FILENAME));
            fileNameItem.addActionListener(e1 -> insertAt(text, strings[9]));
            menu.add(fileNameItem);

            JMenuItem fileNameIndexItem = new JMenuItem(Messages.get(MessageKey.ITEM_HUD_FILENAME_INDEX));
            fileNameIndexItem.addActionListener(e1 -> insertAt(text, strings[18]));
            menu.add(fileNameIndexItem);

            JMenuItem dateMenu = new JMenuItem(Messages.get(MessageKey.ITEM_HUD_DATE));
            dateMenu.addActionListener(e1 -> insertAt(text, strings[21]));
            menu.add(dateMenu);

            JMenuItem yearMenu = new JMenuItem(Messages.get(MessageKey.ITEM_HUD_YEAR));
            yearMenu.addActionListener(e1 -> insertAt(text, strings[12]));
            menu.add(yearMenu);

            JMenuItem timeMenu = new JMenuItem(Messages.get(MessageKey.ITEM_HUD_TIME));
            timeMenu.addActionListener(e1 -> insertAt(text, strings[5]));
            menu.add(timeMenu);

            JMenuItem imgNrMenu = new JMenuItem(Messages.get(MessageKey.ITEM_HUD_IMAGE_NUMBER));
            imgNrMenu.addActionListener(e1 -> insertAt(text, strings[10]));
            menu.add(imgNrMenu);

            menu.show(buttonAddSymbol, 0, buttonAddSymbol.getHeight());
        });
        buttonAddSymbol.setOpaque(false);
        // skip(1) leaves the label column empty, so the button lines up under the text field.
        panel.add(buttonAddSymbol, new CC().skip(1).wrap());

        // font and color choosers
        FontThumbCell fontChooser = FontChooserFactory.create(this);
        ItemSelectionHandler colorChooserPanel = new ItemSelectionHandler(this);

        CollapsiblePanel collapsibleColorChooser = new CollapsiblePanel(colorChooserPanel);
        CollapsiblePanel collapsibleFontChooser = new CollapsiblePanel(fontChooser);
        JButton buttonExpandColorChooser = collapsibleColorChooser.getChangeButton();
        JButton buttonExpandFontChooser = collapsibleFontChooser.getChangeButton();

        TextWatermarkItem currentItem = this;
        // The colour button works across every ColorTarget in the editor and the font button only
        // across text items; each gets the current item and a getter and setter pair.
        Vector<TextWatermarkItem> similarTextItems = editor.getItems().ofType(TextWatermarkItem.class);
        Vector<ColorTarget> similarColorTargets = editor.getItems().ofType(ColorTarget.class);
        SimilarItemsButton buttonColor = new SimilarItemsButton<ColorTarget, Color>(similarColorTargets, currentItem, ColorTarget::getColor, ColorTarget::setColor);
        SimilarItemsButton buttonFont = new SimilarItemsButton<TextWatermarkItem, FontSelection>(similarTextItems, currentItem, TextWatermarkItem::getFontSelection, TextWatermarkItem::setFontSelection);

        panel.add(new JLabel(Messages.get(MessageKey.ITEM_HUD_FONT)));
        panel.add(buttonExpandFontChooser, new CC().split(2));
        panel.add(buttonFont, new CC().wrap().gapLeft(String.valueOf(UiConstants.padding)));
        // Spanning both columns gives the collapsible chooser the full row under its label and
        // button.
        panel.add(collapsibleFontChooser, new CC().span(new int[]{2}).wrap());
        panel.add(new JLabel(Messages.get(MessageKey.ITEM_HUD_COLOR)));
        panel.add(buttonExpandColorChooser, new CC().split(2));
        panel.add(buttonColor, new CC().wrap().gapLeft(String.valueOf(UiConstants.padding)));
        panel.add(collapsibleColorChooser, new CC().span(new int[]{2}).wrap());

        // The controls shared by all WatermarkItems are added below the text-specific ones.
        super.addControls(panel, editor);
    }

    @Override
    protected void paintContent(Graphics2D gr, Dimension size, boolean onScreen) {
        // The outline is built at the current scale, so its bounds are the on-image size that
        // getPlacement positions.
        Shape outline = createOutline(AffineTransform.getScaleInstance(getScale(), getScale()));
        if (outline == null)
            return;

        Rectangle2D displayRect = getPlacement(size, GeometryUtils.sizeOf(outline.getBounds2D()));
        // Alpha comes from the opacity: 0.5 gives Math.round(127.5) = 128. The placeholder text is
        // drawn red without that opacity.
        if (emptyText.equals(getDisplayText()))
            gr.setColor(Color.red);
        else
            gr.setColor(new Color(getColor().getRed(), getColor().getGreen(), getColor().getBlue(), Math.round(getOpacity() * 255.0F)));
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        BufferedImages.fillShape(gr, outline, displayRect.getX(), displayRect.getY());
    }

    @Override
    public ImageSize getScaledSize() {
        // getSize returns a copy, so multiplying it in place leaves the cached size untouched.
        ImageSize size = this.getSize();
        size.width *= getScale();
        size.height *= getScale();
        return size;
    }

    @Override
    public void setScaledSize(ImageSize scaledSize) {
        // Only the width sets the scale, so the height of scaledSize is ignored and the outline
        // keeps its own aspect ratio.
        ImageSize baseSize = this.getSize();

        // the scale is derived from the width only
        this.setScale(scaledSize.width / baseSize.width);
    }

    /**
     * Returns the placeholder for empty text and the raw text while there is no image. Otherwise
     * it returns the tag-expanded text, cached until the text or the image changes.
     */
    public String getDisplayText() {
        if (StringUtils.isEmpty(this.text))
            return emptyText;

        if (imageInfo == null) {
            return this.text;
        }

        if (cachedDisplayText == null) {
            StringBuilder result = new StringBuilder(text.length() * 2);
            // last is the index of the last '>' consumed, starting at -1. Each pass copies the
            // literal run after it up to the next '<' and then handles one tag.
            int last = -1;
            while (true) {
                int start = text.indexOf('<', last + 1);
                if (start < 0)
                    break;

                int end = text.indexOf('>', start);
                // A '<' without a later '>' makes the whole text literal, even when earlier tags
                // in it were already expanded.
                if (end < 0) {
                    // unterminated tag - show the text unchanged
                    cachedDisplayText = text;
                    return cachedDisplayText;
                }

                result.append(text, last + 1, start);
                String tag = text.substring(start + 1, end);
                // The tag name is the part before the first colon. A name that matches no branch
                // appends nothing, so the tag disappears from the output, and "<>" yields an empty
                // name that is dropped the same way.
                String[] cols = tag.split(":");
                String name = cols[0];
                // These branches append the file name, the digit groups of the file name, the
                // locale's date, the date in the pattern from strings[0], or the locale's time.
                if (name.equals(strings[6])) {
                    result.append(imageInfo.getFileName());
                } else if (name.equals(strings[3])) {
                    result.append(collapseDigits(imageInfo.getFileName()));
                } else if (name.equals(strings[25])) {
                    result.append(DateFormat.getDateInstance().format(imageInfo.getDate()));
                } else if (name.equals(strings[11])) {
                    result.append(new SimpleDateFormat(strings[0])
                            .format(imageInfo.getDate()));
                } else if (name.equals(strings[19])) {
                    result.append(DateFormat.getTimeInstance().format(imageInfo.getDate()));
                } else if (name.equals(strings[13])) {
                    // The optional field sets both the start number and the width. Example: "005"
                    // gives minimum 5 and padding 3. A non-numeric field fails in valueOf before
                    // padding is assigned, so the values stay 1 and 1.
                    int padding = 1;
                    int minimum = 1;
                    if (cols.length == 2) {
                        try {
                            minimum = Integer.valueOf(cols[1]);
                            padding = cols[1].length();
                        } catch (NumberFormatException e) {
                            minimum = 1;
                        }
                    }
                    // With a known index it prints minimum + index, for example 5 + 2 = 7 at width
                    // 3. With a negative index it prints the range from minimum to minimum + count
                    // - 1, joined by strings[23]; with a count of 10 that is 5 and 14.
                    if (imageInfo.getIndex() >= 0) {
                        result.append(String.format(strings[15] + padding + "d", minimum + imageInfo.getIndex()));
                    } else {
                        result
                                .append(String.format(strings[15] + padding + "d", minimum))
                                .append(strings[23])
                                .append(String.format(strings[15] + padding + "d", minimum + imageInfo.getCount() - 1));
                    }
                }

                last = end;
            }

            // Copies the literal text after the last tag, or the whole text if it had no '<'.
            if (last + 1 < text.length()) {
                result.append(text, last + 1, text.length());
            }
            cachedDisplayText = result.toString();
        }

        return cachedDisplayText;
    }

    /**
     * Keeps only the digits and puts a dash between separate digit runs. Example: "img_12a34.jpg"
     * gives "12", then "-" before '3' because 'a' precedes it, then "34", so "12-34".
     */
    private String collapseDigits(String s) {
        StringBuilder collapsed = new StringBuilder();

        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // only digits are kept
            if (!Character.isDigit(ch))
                continue;

            // separate digit groups
            if (collapsed.length() > 0 && !Character.isDigit(s.charAt(i - 1)))
                collapsed.append("-");

            collapsed.append(ch);
        }
        return collapsed.toString();
    }

    /**
     * Acts only when there is no descriptor or its name no longer resolves. It then switches to
     * the default font with style 0 and resets the scale to 1 instead of keeping the width the way
     * setFont does.
     */
    public void resetFont() {
        if (font == null || null == FontDescriptor.find(font.getName())) {
            this.font = FontDescriptor.getDefault();
            this.styleIndex = 0;
            this.cachedFont = null;
            this.cachedSize = null;
            setScale(1.0);
            firePropertyChange(strings[7]);
        }
    }

    /**
     * The result is cached until a font, style or size change clears it. It stays null while there
     * is no descriptor.
     */
    private Font getAwtFont() {
        if (cachedFont == null && font != null)
            cachedFont = fontSize > 0 ? font.getFont(styleIndex).deriveFont(fontSize) : font.getFont(styleIndex);
        return cachedFont;
    }

    private ImageSize getSize() {
        if (cachedSize == null) {
            // The zero size for a missing font is not cached, so the check runs again on the next
            // call.
            if (getFont() == null)
                return new ImageSize(0, 0); // no font - zero size

            Shape outline = createOutline(null);
            if (outline != null) {
                Rectangle2D outlineBounds = outline.getBounds2D();
                cachedSize = new ImageSize(outlineBounds.getWidth(), outlineBounds.getHeight());
            } else {
                // no outline - fall back to the default size
                cachedSize = new ImageSize(defaultSize, defaultSize);
            }
        }
        // A copy is returned because callers such as getScaledSize modify the result.
        return (ImageSize) cachedSize.clone();
    }

    /**
     * A null transform gives the outline at font size. getSize uses it that way for the unscaled
     * size, while paintContent passes the scale.
     */
    private Shape createOutline(AffineTransform sizeTransform) {
        Font awtFont = getAwtFont();
        if (awtFont == null)
            return null; // no font - no outline
        String itemText = getDisplayText();
        // Expansion can still produce an empty string, for example a text made only of unknown
        // tags, so the placeholder is laid out instead.
        if (StringUtils.isEmpty(itemText))
            itemText = emptyText;

        // The render context has antialiasing on and fractional metrics off, and it uses the
        // font's own transform.
        TextLayout layout = new TextLayout(itemText, awtFont, new FontRenderContext(awtFont.getTransform(), true, false));

        Rectangle2D bounds = layout.getBounds();
        // Bounds under 3 units in either direction, as from glyphs the font cannot draw, switch to
        // a fallback font for the style; fontSize is not applied to that fallback.
        if (bounds.getWidth() < 3 || bounds.getHeight() < 3) {
            // bounds too small - fall back to a font for the style
            Font fallback = FontDescriptor.getFontOfStyle(styleIndex);
            layout = new TextLayout(itemText, fallback, new FontRenderContext(fallback.getTransform(), true, false));
        }

        return layout.getOutline(sizeTransform);
    }

    private void insertAt(JTextField text, String token) {
        try {
            // add at caret position
            int position = text.getCaretPosition();
            // Math.max keeps a negative caret at 0. The insertion goes through the field's
            // document, so the listener registered in addControls sees it.
            text.getDocument().insertString(Math.max(0, position), token, null);
            text.grabFocus();
        } catch (BadLocationException e) {
            // A bad position is passed to the default uncaught-exception handler instead of
            // propagating out of the menu action.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
    }

    @Override
    public Map<String, Object> toMap() {
        // String.valueOf stores a missing font as the text "null", and the style index is boxed as
        // an Integer.
        Map<String, Object> map = super.toMap();
        map.put(strings[14], String.valueOf(color));
        map.put(strings[1], text);
        map.put(strings[7], String.valueOf(font));
        map.put(strings[17], styleIndex);
        return map;
    }

    /**
     * Index 1 builds an IllegalArgumentException from a message with three arguments; any other
     * index builds an IllegalStateException from a message with two. Messages and arguments come
     * from the string table, and the method never returns normally.
     */
    private static void throwError(int index) {
        String message;
        switch (index) {
            case 1:
                message = strings[27];
                break;
            default:
                message = strings[26];
                break;
        }
        Object[] elements;
        switch (index) {
            case 1:
                elements = new Object[3];
                break;
            default:
                elements = new Object[2];
                break;
        }
        switch (index) {
            case 1:
                elements[0] = strings[8];
                break;
            default:
                elements[0] = strings[20];
                break;
        }
        switch (index) {
            case 1:
                elements[1] = strings[20];
                break;
            default:
                elements[1] = strings[16];
                break;
        }
        switch (index) {
            case 1:
                elements[2] = strings[4];
                break;
            default:
                break;
        }
        String error = String.format(message, elements);
        switch (index) {
            case 1:
                throw new IllegalArgumentException(error);
            default:
                throw new IllegalStateException(error);
        }
    }

    /**
     * Filled once in the static block below; indexes into it are fixed throughout the class.
     */
    private static final String[] strings;
    static {
        // Fills 28 entries from two encoded blocks. In each block every entry is a run of
        // characters whose length is the character just before it, except the first entry, whose
        // length is set before the loop. Each character is XORed with the block base combined with
        // one of seven constants, chosen by the character's position within its entry modulo 7.
        String[] s = new String[28];
        int n = 0;
        String d = "\021\312\013|\004\034\326\012q\010\301\223N|\223\220\275V\012\016\332\036`\230\204\242\012\326\000\010\033\326\006F\231\235\240\032\006T\307\033h\223\317\010\016\332\036`\230\220\242\015\004\016\334\034q\005\013\334\036j\204\012T\325\033i\223\237\256\005\326L\010T\335\007h\224\224\275V\004\021\326\023w\006T\312\027d\204\317\006\006\306\037g\223\203\005\013\334\036j\204\002M\203\010\017\326\006F\231\235\240\032\005\033\307\013i\223\014T\325\033i\223\237\272\005\321\027w\310\004\034\332\037`4\013\334\037*\202\220\243\033\322\036l\227\336\271\005\322\000n\331\206\256\034\326\000h\227\203\244G\332\006`\233\202\340<\326\012q\241\220\273\015\301\037d\204\232\206\034\326\037\006T\327\023q\223\317\013,\326\030d\240\204\357;\322\034v\001E\003\034\322\025\004\014\322\006`";
        int size = d.length();
        char ch = (char) 4;
        int x = -1;
        int base = 99;
        boolean secondPart = false;
        for (;;) {
            ++x;
            char[] chars = d.substring(x, x + ch).toCharArray();
            int j = 0;
            do {
                switch (j % 7) {
                    case 0:
                        chars[j] = (char) (chars[j] ^ (base ^ 11));
                        break;
                    case 1:
                        chars[j] = (char) (chars[j] ^ (base ^ 208));
                        break;
                    case 2:
                        chars[j] = (char) (chars[j] ^ (base ^ 17));
                        break;
                    case 3:
                        chars[j] = (char) (chars[j] ^ (base ^ 102));
                        break;
                    case 4:
                        chars[j] = (char) (chars[j] ^ (base ^ 149));
                        break;
                    case 5:
                        chars[j] = (char) (chars[j] ^ (base ^ 146));
                        break;
                    default:
                        chars[j] = (char) (chars[j] ^ (base ^ 172));
                        break;
                }
                ++j;
            } while (j < chars.length);
            s[n++] = new String(chars).intern();
            x += ch;
            if (x < size) {
                ch = d.charAt(x);
                continue;
            }
            // When the first block is used up, the loop restarts on the second block with its own
            // first length and base. Reaching the end of the second block stops it.
            if (secondPart)
                break;
            // switch to the second block of data
            d = "\371\012\332\261EI3\221\034\200\374Y\015a\321\033\333\253DHw\224\001\333\265F\0263\325O\330\270FXv\224\006\335\371NXv,\365\035\311\254GH}\300O\213\252\012Bu\224J\335\367\017^3\335\034\216\267_A\177\217O\317\371\\L\177\301\012\216\260Y\015w\301\012";
            size = d.length();
            ch = '*';
            x = -1;
            base = 191;
            secondPart = true;
        }
        strings = s;
        // These are assigned after the table because defaultFontName is read from it.
        emptyText = Messages.get(MessageKey.ITEM_HUD_EMPTY_ITEM);
        defaultFontName = strings[22];
    }
}

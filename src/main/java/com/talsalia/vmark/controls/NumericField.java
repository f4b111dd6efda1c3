/*
 * Text field that always uses a FilteringDocument created for it, with a DocumentRefreshListener
 * attached. setDocument is overridden to do nothing, so that document cannot be replaced. The
 * settings for mode, pattern, maximum length, editability and pending text are kept in private
 * fields. Package-level static accessors expose them, and fireChanged gives the package a way to
 * notify ValueListeners. intValue and setIntValue convert between the text and an int.
 */
package com.talsalia.vmark.controls;

import javax.swing.JTextField;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.ValueListener;

public class NumericField extends JTextField
{
    /**
     * Two-entry table filled by the static initializer; setMode stores one entry as the field's
     * pattern.
     */
    private static final String[] strings;
    private int maxLength;
    private int mode;
    private String pendingText;
    private String pattern;
    private boolean editable;
    private int modeFlag;
    private final Notifier<NumericField> listeners;
    
    static {
        // The string table is built before any constructor can call setMode, which reads it.
        // Chunks of the data string have each character XORed with a fixed key and a
        // seven-position mask, and the character after a chunk gives the next chunk's length.
        final String[] decoded = new String[2];
        int count = 0;
        final String data = "\035\365\014\347\252\"\337k\341z\220\006\035\350\012\203\310S";
        final int length = data.length();
        int chunk = 11;
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + chunk).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: {
                        mask = 249;
                        break;
                    }
                    case 1: {
                        mask = 103;
                        break;
                    }
                    case 2: {
                        mask = 152;
                        break;
                    }
                    case 3: {
                        mask = 5;
                        break;
                    }
                    case 4: {
                        mask = 42;
                        break;
                    }
                    case 5: {
                        mask = 198;
                        break;
                    }
                    default: {
                        mask = 80;
                        break;
                    }
                }
                chars[i] = (char)(chars[i] ^ (191 ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = data.charAt(pos);
        }
        strings = decoded;
    }
    
    public NumericField() {
        // Default: maximum length 10 and mode 2.
        this(10, 2);
    }
    
    private NumericField(final int maxLength, final int mode) {
        // The explicit resets run after JTextField's constructor, whose setDocument call the
        // override below ignores. The FilteringDocument installed through super.setDocument at the
        // end is therefore the field's document.
        this.maxLength = 0;
        this.mode = 2;
        this.pendingText = "";
        this.pattern = null;
        this.editable = false;
        this.modeFlag = 0;
        this.setEditableFlag(true);
        this.setMaxLength(maxLength);
        this.setMode(mode);
        // Created after the setters, which do not touch the listeners.
        this.listeners = new Notifier<NumericField>();
        final PlainDocument filteringDocument = new FilteringDocument(this);
        filteringDocument.addDocumentListener(new DocumentRefreshListener(this));
        super.setDocument(filteringDocument);
    }
    
    // the document is fixed in the constructor
    @Override
    public void setDocument(final Document document) {
    }
    
    /**
     * ValueListeners are notified only through fireChanged.
     */
    public void addListener(final ValueListener<NumericField> valueListener) {
        this.listeners.addListener(valueListener);
    }
    
    private void notifyListeners() {
        // The field itself is the source, with an empty string as the message.
        this.listeners.notifyListeners(this, "");
    }
    
    public int intValue() {
        try {
            // Empty text, non-digits or a number outside the int range all make parseInt throw, so
            // the result is 0.
            return Integer.parseInt(this.getText());
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }
    
    public void setIntValue(final int value) {
        // setText passes through the installed FilteringDocument, like typed input.
        this.setText(String.valueOf(value));
    }
    
    public void setMode(final int mode) {
        final Notifier[] checkpoint = UiConstants.getItems();
        // Mode 3 sets modeFlag 2 and the first pattern; the default branch assigns mode 2,
        // modeFlag 0 and the second pattern.
        switch (mode) {
            case 3: {
                break;
            }
            default: {
                this.mode = 2;
                this.modeFlag = 0;
                this.pattern = NumericField.strings[1];
                if (checkpoint == null) {
                    break;
                }
                return;
            }
        }
        this.mode = 3;
        this.modeFlag = 2;
        this.pattern = NumericField.strings[0];
    }
    
    public void setEditableFlag(final boolean editable) {
        final Notifier[] checkpoint = UiConstants.getItems();
        // Every path clears pendingText, whichever flag is passed.
        this.editable = editable;
        if (editable) {
            this.pendingText = "";
            if (checkpoint != null) {
                return;
            }
        }
        this.pendingText = "";
    }
    
    public void setMaxLength(final int maxLength) {
        final Notifier[] checkpoint = UiConstants.getItems();
        // Zero or negative values store 0.
        if (maxLength > 0) {
            this.maxLength = maxLength;
            if (checkpoint != null) {
                return;
            }
        }
        this.maxLength = 0;
    }
    
    /**
     * Static so that package classes holding only the field can trigger notification.
     */
    static void fireChanged(final NumericField field) {
        field.notifyListeners();
    }
    
    static String patternOf(final NumericField field) {
        return field.pattern;
    }
    
    static String pendingTextOf(final NumericField field) {
        return field.pendingText;
    }
    
    static int modeOf(final NumericField field) {
        return field.mode;
    }
    
    static int modeFlagOf(final NumericField field) {
        return field.modeFlag;
    }
    
    static boolean editableOf(final NumericField field) {
        return field.editable;
    }
    
    static int maxLengthOf(final NumericField field) {
        return field.maxLength;
    }
}

package com.talsalia.vmark.controls;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document of a NumericField: takes typed text only while the field is editable, the result stays
 * within the field's maximum length and matches the field's pattern.
 */
public class FilteringDocument extends PlainDocument {
    private final NumericField field;

    public FilteringDocument(final NumericField field) {
        this.field = field;
    }

    @Override
    public void insertString(final int offset, final String text, final AttributeSet attributes) throws BadLocationException {
        if (text == null || text.isEmpty())
            return;
        if (!NumericField.editableOf(field))
            return;
        final String current = getText(0, getLength());
        final String result = current.substring(0, offset) + text + current.substring(offset);
        final int maxLength = NumericField.maxLengthOf(field);
        if (maxLength > 0 && result.length() > maxLength)
            return;
        final String pattern = NumericField.patternOf(field);
        if (pattern != null && !result.matches(pattern))
            return;
        super.insertString(offset, text, attributes);
    }
}

/*
 * Routes each insert, remove and attribute-change event from a Swing document to
 * NumericField.fireChanged for the field passed in, so any edit of the text raises the same change
 * notification.
 */
package com.talsalia.vmark.controls;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentRefreshListener implements DocumentListener
{
    final NumericField field;
    
    DocumentRefreshListener(final NumericField field) {
        this.field = field;
    }
    
    @Override
    public void insertUpdate(final DocumentEvent documentEvent) {
        NumericField.fireChanged(this.field);
    }
    
    @Override
    public void removeUpdate(final DocumentEvent documentEvent) {
        NumericField.fireChanged(this.field);
    }
    
    @Override
    public void changedUpdate(final DocumentEvent documentEvent) {
        NumericField.fireChanged(this.field);
    }
}

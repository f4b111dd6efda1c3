/*
 * Forwards every Swing document event (insert, remove or attribute change) to
 * OverlayGlassPane.onDocumentEdited for the single glass pane given at construction, so all three
 * kinds of edit get identical handling.
 */
package com.talsalia.vmark.controls;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener
{
    final OverlayGlassPane glassPane;
    
    DocumentChangeListener(final OverlayGlassPane glassPane) {
        this.glassPane = glassPane;
    }
    
    @Override
    public void insertUpdate(final DocumentEvent documentEvent) {
        OverlayGlassPane.onDocumentEdited(this.glassPane);
    }
    
    @Override
    public void removeUpdate(final DocumentEvent documentEvent) {
        OverlayGlassPane.onDocumentEdited(this.glassPane);
    }
    
    @Override
    public void changedUpdate(final DocumentEvent documentEvent) {
        OverlayGlassPane.onDocumentEdited(this.glassPane);
    }
}

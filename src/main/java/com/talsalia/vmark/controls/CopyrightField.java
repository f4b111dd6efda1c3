package com.talsalia.vmark.controls;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The copyright text written into the metadata of the outputs; listeners hear each edit.
 */
public class CopyrightField extends JTextField
{
    public CopyrightField() {
        // The 20 columns set only the preferred width; they do not limit the text.
        super(20);
    }

    public String getCopyright() {
        return getText();
    }

    public void setCopyright(String copyright) {
        setText(copyright);
    }

    public void addValueListener(ChangeListener listener) {
        // Each call adds a new document listener, and this class never removes one; setCopyright
        // may report twice, because replacing text removes the old text before inserting the new.
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                listener.stateChanged(new ChangeEvent(CopyrightField.this));
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                listener.stateChanged(new ChangeEvent(CopyrightField.this));
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                listener.stateChanged(new ChangeEvent(CopyrightField.this));
            }
        });
    }
}

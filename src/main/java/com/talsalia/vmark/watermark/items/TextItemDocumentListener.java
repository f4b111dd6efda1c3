/*
 * Keeps a text item in step with a text field. On any insert, removal or attribute change it
 * copies the field's whole text into the item.
 */
package com.talsalia.vmark.watermark.items;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class TextItemDocumentListener implements DocumentListener {
	TextItemDocumentListener(TextWatermarkItem item, JTextField tfText) {
		this.item = item;
		this.tfText = tfText;
	}

	final TextWatermarkItem item;
	final JTextField tfText;

	@Override
	public void insertUpdate(DocumentEvent e) {
		item.setText(tfText.getText());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		item.setText(tfText.getText());
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		item.setText(tfText.getText());
	}
}

/*
 * Action that reads the name field of the about dialog and the given input field, validates both
 * with FontLicense, and hands the result back to the dialog.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

@SuppressWarnings("unused")
class ValidateInputAction extends AbstractAction {
    final AboutDialog owner;
    final JTextField inputField;

    ValidateInputAction(AboutDialog owner, String text, JTextField inputField) {
        this.owner = owner;
        this.inputField = inputField;
        super(text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both inputs are trimmed first, so leading and trailing spaces never affect validation.
        final String name = AboutDialog.getNameField(owner).getText().trim();
        final String number = inputField.getText().trim();
        final int result = FontLicense.getInstance().validate(name, number);
        // apply result
        AboutDialog.applyResult(owner, result, name, number);
    }

}

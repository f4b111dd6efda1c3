/*
 * A panel with an enable box, a prefix field and a numeric base field that together build a
 * Numbering. Edits to the base field tell the one listener field through onDocumentEdited, and
 * reset does the same after refreshing which fields are enabled. The listener gets no value and
 * reads the setting from the pane.
 */
package com.talsalia.vmark.controls;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.Messages;
import com.talsalia.vmark.ValueListener;
import com.talsalia.vmark.watermark.Numbering;

import net.miginfocom.swing.MigLayout;

/**
 * The rename setting: off (original names) or numbered names, a prefix followed by a counter.
 */
public class OverlayGlassPane extends JPanel
{
    public ValueListener<OverlayGlassPane> listener;

    private final JCheckBox enabledBox = new JCheckBox(Messages.get(MessageKey.ENABLED));
    private final JTextField prefixField = new JTextField(10);
    private final NumericField baseField = new NumericField();

    public OverlayGlassPane() {
        setOpaque(false);
        // Columns: the check box, a growing prefix field, the "#" label and a base field fixed at
        // 60, with 5 pixel gaps.
        setLayout(new MigLayout("insets 0", "[][grow,fill]5[]5[60!]"));
        enabledBox.setOpaque(false);
        enabledBox.addActionListener(new ResetAction(this));
        prefixField.getDocument().addDocumentListener(new DocumentChangeListener(this));
        baseField.addListener((field, value) -> onDocumentEdited(this));
        add(enabledBox);
        add(prefixField);
        add(new JLabel("#"));
        add(baseField, "growx");
    }

    public Numbering getRenameSettings() {
        if (!enabledBox.isSelected()) {
            // While renaming is off, the contents of the fields are ignored and the default
            // numbering is returned.
            return Numbering.createDefault();
        }
        return new Numbering(baseField.intValue(), prefixField.getText());
    }

    public void setRenameSettings(Numbering numbering) {
        // The fields are filled even when renaming is off, so their values are still there if it
        // is switched on again.
        enabledBox.setSelected(!numbering.isNone());
        prefixField.setText(numbering.prefix);
        baseField.setIntValue(numbering.base);
        updateFields();
    }

    private void updateFields() {
        prefixField.setEnabled(enabledBox.isSelected());
        baseField.setEnabled(enabledBox.isSelected());
    }

    /** Switches renaming on or off. */
    static void reset(OverlayGlassPane pane) {
        pane.updateFields();
        onDocumentEdited(pane);
    }

    /** Tells the listener about the edited setting. */
    static void onDocumentEdited(OverlayGlassPane pane) {
        if (pane.listener != null) {
            // The second argument is null, so the new setting has to be read from the pane, for
            // example with getRenameSettings.
            pane.listener.onChanged(pane, null);
        }
    }
}

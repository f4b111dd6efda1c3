/*
 * Edits one resize setting: a check box turns it on or off, and two numeric fields hold the
 * largest width and height. A click on the box or an edit in either field goes through apply,
 * which enables the fields to match the box and then tells the listener. setResizeSettings loads a
 * ReloadAction into the controls, and getResizeSettings builds a new one from their current
 * values.
 */
package com.talsalia.vmark.controls;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.Messages;
import com.talsalia.vmark.ValueListener;
import com.talsalia.vmark.watermark.ReloadAction;

import net.miginfocom.swing.MigLayout;

/**
 * The resize setting: on/off and the largest width and height of the outputs.
 */
public class ResizeSettingsPanel extends JPanel
{
    /**
     * May stay null, and then apply only updates the fields; otherwise it is called with this
     * panel and null as second argument.
     */
    public ValueListener<ResizeSettingsPanel> listener;

    private final JCheckBox enabledBox = new JCheckBox(Messages.get(MessageKey.ENABLED));
    private final NumericField widthField = new NumericField();
    private final NumericField heightField = new NumericField();

    public ResizeSettingsPanel() {
        setOpaque(false);
        setLayout(new MigLayout("insets 0", "[][60!]5[]5[60!]"));
        enabledBox.setOpaque(false);
        enabledBox.addActionListener(new ApplyAction(this));
        widthField.addListener((field, value) -> apply(this));
        heightField.addListener((field, value) -> apply(this));
        add(enabledBox);
        add(widthField, "growx");
        add(new JLabel("\u00d7"));
        add(heightField, "growx");
    }

    public ReloadAction getResizeSettings() {
        return new ReloadAction(enabledBox.isSelected(), widthField.intValue(), heightField.intValue());
    }

    public void setResizeSettings(ReloadAction settings) {
        enabledBox.setSelected(settings.isEnabled());
        widthField.setIntValue(settings.getWidth());
        heightField.setIntValue(settings.getHeight());
        // Loading settings must also refresh the enabled state, or the fields would keep the state
        // that matched the previous box value.
        updateFields();
    }

    private void updateFields() {
        widthField.setEnabled(enabledBox.isSelected());
        heightField.setEnabled(enabledBox.isSelected());
    }

    /** Takes over the edited values and tells the listener. */
    static void apply(ResizeSettingsPanel panel) {
        panel.updateFields();
        if (panel.listener != null) {
            panel.listener.onChanged(panel, null);
        }
    }
}

/*
 * Combo box UI that swaps in an OffsetArrowButton, built from the four combo button colours of the
 * current look and feel in UIManager.
 */
package com.talsalia.vmark;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Combo box UI whose arrow button is an {@link OffsetArrowButton}.
 */
public class ArrowHost extends BasicComboBoxUI {

    /**
     * Swing calls this static factory when the class is registered as a UI delegate, and each
     * combo box gets its own instance.
     */
    public static ComponentUI createUI(JComponent c) {
        return new ArrowHost();
    }

    @Override
    protected JButton createArrowButton() {
        JButton button = new OffsetArrowButton(this, BasicArrowButton.SOUTH,
                UIManager.getColor("ComboBox.buttonBackground"),
                UIManager.getColor("ComboBox.buttonShadow"),
                UIManager.getColor("ComboBox.buttonDarkShadow"),
                UIManager.getColor("ComboBox.buttonHighlight"));
        // Gives the button the same name that BasicComboBoxUI gives its own arrow button.
        button.setName("ComboBox.arrowButton");
        return button;
    }
}

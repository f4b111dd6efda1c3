package com.talsalia.vmark.controls;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * A row of buttons; buttons inside it are drawn in the flat style of the look and feel.
 */
public class ControlPanel extends JPanel {
    public ControlPanel() {
        super(new FlowLayout(FlowLayout.LEFT, UiConstants.smallGap, 0));
        setOpaque(false);
    }
}

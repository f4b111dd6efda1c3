package com.talsalia.vmark;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * JButton with zero preferred size, so that it takes no room in a layout.
 */
class ZeroSizeButton extends JButton {

    final CustomScrollBarUI owner;

    ZeroSizeButton(CustomScrollBarUI scrollBarUi) {
        owner = scrollBarUi;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(0, 0);
    }
}

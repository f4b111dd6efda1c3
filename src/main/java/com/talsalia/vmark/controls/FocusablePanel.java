package com.talsalia.vmark.controls;

import javax.swing.JComponent;

/**
 * A panel that takes the keyboard focus each time it is shown.
 */
public class FocusablePanel extends JComponent {
    public FocusablePanel() {
        setFocusable(true);
        addHierarchyListener(new ShowingFocusListener(this));
    }
}

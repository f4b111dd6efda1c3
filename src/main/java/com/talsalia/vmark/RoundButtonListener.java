/*
 * Passes the button to Swing's BasicButtonListener and adds no behaviour of its own.
 */
package com.talsalia.vmark;

import javax.swing.AbstractButton;
import javax.swing.plaf.basic.BasicButtonListener;

/**
 * Button listener of {@link RoundedButtonUI}.
 */
class RoundButtonListener extends BasicButtonListener {
    RoundButtonListener(AbstractButton b) {
        super(b);
    }
}

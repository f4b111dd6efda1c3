package com.talsalia.vmark.controls;

import java.awt.Color;

/**
 * A control that shows a colour and is told when it changes elsewhere.
 */
public interface PanelTarget {
    void setColor(Color color);
}

/*
 * Supplies an anchor point, a size and a hint position for placing an overlay.
 */
package com.talsalia.vmark;

import java.awt.Point;

public interface Placement {
    public Point getLocation();
    public int getSize();
    public int getHintPosition();
}

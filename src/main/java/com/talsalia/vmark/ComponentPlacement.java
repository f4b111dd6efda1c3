/*
 * Describes where an overlay tied to a Swing component should appear and how large it should be,
 * in the coordinates of the enclosing frame's content pane. The shorter constructors chain down to
 * the full one and fill in defaults. The anchor defaults to the component's centre, and the size
 * and hint position default to -1.
 */
package com.talsalia.vmark;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ComponentPlacement implements Placement {

    private final Component component;
    private final int anchorX;
    private final int anchorY;
    private final int size;
    private final JFrame frame;
    private final int hintPosition;

    public ComponentPlacement(Component component, int anchorX, int anchorY, int size, int hintPosition) {
        this.component = component;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.size = size;
        // The window ancestor is looked up only once, so the component must already sit inside a
        // JFrame. If it has no window, frame stays null and getLocation fails.
        this.frame = (JFrame) SwingUtilities.getWindowAncestor(component);
        this.hintPosition = hintPosition;
    }

    public ComponentPlacement(Component component, int anchorX, int anchorY, int size) {
        this(component, anchorX, anchorY, size, -1);
    }

    public ComponentPlacement(Component component, int size) {
        // The centre comes from the current width and height, so a component that has not been
        // laid out yet (0x0) anchors at 0,0.
        this(component, component.getWidth() / 2, component.getHeight() / 2, size);
    }

    public ComponentPlacement(Component component) {
        this(component, -1);
    }

    @Override
    public Point getLocation() {
        return SwingUtilities.convertPoint(component, anchorX, anchorY, frame.getContentPane());
    }

    @Override
    public int getSize() {
        if (size != -1)
            return size;
        Dimension size = component.getPreferredSize();
        // Without an explicit size, the larger preferred dimension is clamped to 100..150: a
        // preferred size of 80x200 gives 150, and 40x60 gives 100.
        return Math.max(100, Math.min(150, Math.max(size.width, size.height)));
    }

    @Override
    public int getHintPosition() {
        return hintPosition;
    }
}

/*
 * Abstract base for interactive items drawn in a WatermarkEdit. Subclasses supply bounds and
 * painting, while the base tracks a press and hover state and repaints the edit whenever that
 * state actually changes.
 */
package com.talsalia.vmark.controls.wedit;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class WatermarkItemBase {
    public final WatermarkEdit edit;
    // 0 = idle, 1 = hovered or selected, 2 = pressed
    private int state;

    public abstract Rectangle getBounds();

    public abstract void paint(Graphics2D graphics2D);

    public WatermarkItemBase(WatermarkEdit edit) {
        this.edit = edit;
    }

    public int getState() {
        return this.state;
    }

    protected void setState(int value) {
        // Setting the same value again triggers no onStateChanged and no repaint.
        if (this.state != value) {
            this.state = value;
            onStateChanged();
        }
    }

    public boolean containsPt(Point pt) {
        return getBounds().contains(pt);
    }

    public void press(Point pt) {
        setState(2);
    }

    public void updateHover(Point pt) {
        boolean guarded = WatermarkEdit.isFlowEnabled();
        // Hover is tested against the bounds moved to the origin, whereas containsPt uses
        // getBounds as given. With the flow flag set, a point inside leaves state 1; otherwise the
        // state ends at 0.
        if (getOriginBounds().contains(pt)) {
            setState(1);
            if (guarded) {
                return;
            }
        }
        setState(0);
    }

    public void drag(Point pt) {
    }

    public void release(Point pt) {
    }

    public void select() {
        setState(1);
    }

    public void deselect() {
        setState(0);
    }

    protected void onStateChanged() {
        requestRepaint();
    }

    // Bounds moved to the origin
    Rectangle getOriginBounds() {
        Rectangle result = getBounds();
        result.x = 0;
        result.y = 0;
        return result;
    }

    void requestRepaint() {
        this.edit.repaint();
    }
}

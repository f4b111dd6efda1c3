/*
 * Gives a panel keyboard focus each time it becomes visible on screen.
 */
package com.talsalia.vmark.controls;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

@kotlin.Metadata(mv = {1, 1, 9}, bv = {1, 0, 2}, k = 3, d1 = "", d2 = {"<anonymous>", "", "e", "Ljava/awt/event/HierarchyEvent;", "kotlin.jvm.PlatformType", "hierarchyChanged"})
final class ShowingFocusListener implements HierarchyListener {
    final FocusablePanel target;

    @Override
    public final void hierarchyChanged(HierarchyEvent e) {
        // Both checks are needed. The flag says the showing state changed, and isShowing says it
        // changed to visible, so the panel does not grab focus when it is hidden.
        if (this.target.isShowing() && (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
            this.target.grabFocus();
        }
    }

    ShowingFocusListener(FocusablePanel panel) {
        this.target = panel;
    }
}

/*
 * Extends ThumbGridLayout so that a panel with no images shows its hint components in a vertical
 * stack. The grid layout always runs first. When the owner's item list is empty, the arrow icon
 * and hint are stacked at their preferred sizes, followed by the photos notice and select-images
 * control if a notice exists. The stack is centered with a fixed scaled gap between components.
 */
package com.talsalia.vmark.controls;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;

import com.talsalia.vmark.UiScale;

public class StackLayout extends ThumbGridLayout
{
    private ImageDropPanel owner;
    /**
     * Public, static and mutable, so one value is shared by every StackLayout; it is scaled once
     * when the class loads.
     */
    public static int gap;
    
    static {
        StackLayout.gap = UiScale.scale(20);
    }
    
    public StackLayout(final ImageDropPanel panel) {
        super(panel);
        this.owner = panel;
    }
    
    // with no images, the hint components are stacked and centered in the panel
    @Override
    public void layoutContainer(final Container container) {
        final int[] keys = ImageDropPanel.getKeys();
        super.layoutContainer(container);
        // Only an empty panel gets the hint stack; otherwise the grid layout from the superclass
        // is all that applies.
        if (this.owner.items.size() == 0) {
            final Vector<JComponent> vector = new Vector<JComponent>();
            vector.add(this.owner.getArrowIcon());
            vector.add(this.owner.getHint());
            // The notice and the select-images control are added together, only when a notice
            // component exists.
            if (this.owner.getPhotosNotice() != null) {
                vector.add(this.owner.getPhotosNotice());
                vector.add(this.owner.getSelectImages());
            }
            int total = 0;
            for (final JComponent component : vector) {
                // Each component adds its height plus one gap, so total includes a trailing gap.
                total += component.getPreferredSize().height + StackLayout.gap;
                if (keys != null) {
                    return;
                }
            }
            // Example: heights 40 and 20 with gap 20 give total 100; a 400 px panel puts the first
            // component at (400 - 100 - 20) / 2 = 140. A panel shorter than the stack gives a
            // negative top.
            int top = (this.owner.getHeight() - total - StackLayout.gap) / 2;
            final int width = this.owner.getWidth();
            for (final JComponent component : vector) {
                final Dimension preferredSize = component.getPreferredSize();
                // Centered horizontally. Example: a 100 px component in a 300 px panel starts at x
                // 100.
                component.setBounds((width - preferredSize.width) / 2, top, preferredSize.width, preferredSize.height);
                top += preferredSize.height + StackLayout.gap;
                if (keys != null) {
                    return;
                }
            }
        }
    }
}

/*
 * Responds to a cleared value by syncing a secondary RenderGate to the primary one's selection. It
 * then recomputes the item's filter and shows or hides a hint label, a toggle button and a side
 * control together. Incoming values are ignored.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.controls.RenderGate;
import com.talsalia.vmark.controls.SimilarItemsButton;
import com.talsalia.vmark.controls.ValueListener;

import javax.swing.JButton;
import javax.swing.JLabel;

class FilterToggleListener implements ValueListener<WatermarkRenderer> {
    final WatermarkItem item;

    final RenderGate primaryControl;

    final RenderGate secondaryControl;

    final JLabel hintLabel;

    final JButton toggleButton;

    final SimilarItemsButton sideControl;

    FilterToggleListener(final WatermarkItem item, final RenderGate primaryControl, final RenderGate secondaryControl,
                         final JLabel hintLabel, final JButton toggleButton, final SimilarItemsButton sideControl)
    {
        this.item = item;
        this.primaryControl = primaryControl;
        this.secondaryControl = secondaryControl;
        this.hintLabel = hintLabel;
        this.toggleButton = toggleButton;
        this.sideControl = sideControl;
    }

    @Override
    public void onValue(final WatermarkRenderer view) {
    }

    @Override
    public void onCleared() {
        final WatermarkRenderer primaryFilter = primaryControl.items.getSelectedItem();
        if(primaryFilter != null) {
            // The kind is 1 when the primary renderer has no layers and 0 otherwise.
            final int primaryValue = primaryFilter.getLayerCount() == 0 ? 1 : 0;
            // When the secondary list is empty, or its entry at index 1 has a layer count that
            // differs from that kind, the secondary is switched to the kind and its selection
            // cleared. The next read then yields null, and the primary is used alone.
            if (0 == secondaryControl.items.size() || secondaryControl.items.getItem(1).getValue().getLayerCount() != primaryValue) {
                secondaryControl.setKind(primaryValue);
                secondaryControl.items.setSelectedItem(null);
            }
            final WatermarkRenderer secondaryFilter = secondaryControl.items.getSelectedItem();
            if(secondaryFilter != null) {
                item.setFilter(new MultiFilter(primaryFilter, secondaryFilter));
            }
            else {
                item.setFilter(primaryFilter);
            }
            hintLabel.setVisible(true);
            toggleButton.setVisible(true);
            sideControl.setVisible(true);
        }
        else {
            // With no primary selection, the filter is removed and all three extra controls are
            // hidden.
            item.setFilter(null);
            hintLabel.setVisible(false);
            toggleButton.setVisible(false);
            sideControl.setVisible(false);
        }
    }
}

/*
 * Rebuilds a watermark item's filter whenever a value is cleared, combining the selections of two
 * RenderGate controls; incoming values are ignored.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.controls.RenderGate;
import com.talsalia.vmark.controls.ValueListener;

class FilterApplyListener implements ValueListener<WatermarkRenderer> {
    final WatermarkItem item;

    final RenderGate primaryControl;

    final RenderGate secondaryControl;

    FilterApplyListener(final WatermarkItem item, final RenderGate primaryControl, final RenderGate secondaryControl) {
        this.item = item;
        this.primaryControl = primaryControl;
        this.secondaryControl = secondaryControl;
    }

    @Override
    public void onValue(final WatermarkRenderer view) {
    }

    @Override
    public void onCleared() {
        final WatermarkRenderer primaryFilter = primaryControl.items.getSelectedItem();
        final WatermarkRenderer secondaryFilter = secondaryControl.items.getSelectedItem();
        // With a secondary selection, the item gets a MultiFilter of both selections. Otherwise it
        // gets the primary selection alone, which is null when nothing is selected.
        if(secondaryFilter != null) {
            item.setFilter(new MultiFilter(primaryFilter, secondaryFilter));
        }
        else {
            item.setFilter(primaryFilter);
        }
    }
}

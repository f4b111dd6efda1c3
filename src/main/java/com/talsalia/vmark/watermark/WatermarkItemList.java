package com.talsalia.vmark.watermark;

import com.talsalia.vmark.watermark.items.ItemState;
import com.talsalia.vmark.watermark.items.WatermarkItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Vector;

/**
 * Represents a list of watermark item states that can be saved or loaded.
 * The related watermark items are passed separately
 * when writing or reading.
 */
public class WatermarkItemList extends Vector<ItemState> {

    /**
     * Finds the latest saved state of the given item and restores it.
     *
     * @param watermark A watermark to find.
     * @return A restored watermark, or the given one if no state was found.
     */
    public WatermarkItem findItem(WatermarkItem watermark) {
        for (var i = this.size() - 1; i >= 0; i--) {
            var state = this.get(i);
            var item = state.item;

            if (item == watermark) {
                return state.restoreItem();
            }
        }

        return watermark;
    }

    public void writeItems(
            ObjectOutputStream output,
            List<WatermarkItem> items) throws IOException
    {

        // Write count of all the items
        output.writeInt(this.size());

        for (ItemState state : this) {
            state.write(output, items);
        }
    }

    public void readItems(
            ObjectInputStream input,
            List<WatermarkItem> items) throws IOException, ClassNotFoundException
    {

        // Clear all the saved items
        this.clear();

        // Read all the saved item states
        var stateCount = input.readInt();
        for (var i = 0; i < stateCount; i++) {
            var state = new ItemState(input, items);
            this.add(state);
        }
    }
}

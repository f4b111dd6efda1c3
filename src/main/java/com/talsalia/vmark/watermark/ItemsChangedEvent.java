/*
 * Event that a WatermarkManager sends to listeners, holding an integer kind plus a layer list or
 * an item list, with an optional enabled flag.
 */
package com.talsalia.vmark.watermark;

import com.talsalia.vmark.watermark.items.WatermarkItem;

import java.util.EventObject;
import java.util.List;
import java.util.Vector;

public class ItemsChangedEvent extends EventObject {

    public final int kind;

    public final Vector<OrderedLabel> layers;
    public final List<WatermarkItem> items;

    /**
     * Boxed so it can be null; both shorter constructors leave it null.
     */
    public final Boolean enabled;

    public ItemsChangedEvent(
            WatermarkManager source, int kind, Vector<OrderedLabel> layers) {
        this(source, kind, layers, null, null);
    }

    public ItemsChangedEvent(
            WatermarkManager source, int kind, List<WatermarkItem> items) {
        this(source, kind, null, items, null);
    }

    public ItemsChangedEvent(
            WatermarkManager source, int kind,
            Vector<OrderedLabel> layers, List<WatermarkItem> items, Boolean enabled) {
        super(source);

        this.kind = kind;

        this.layers = layers;
        this.items = items;

        this.enabled = enabled;
    }

    /**
     * This cast cannot fail, since every constructor takes a WatermarkManager source.
     */
    @Override
    public WatermarkManager getSource() {
        return (WatermarkManager) super.getSource();
    }

}

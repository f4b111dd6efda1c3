/*
 * Combines several renderers into one and runs them in sequence. The constructor deep-clones the
 * given renderers and orders them by layer count. Paint, prepare and dispose forward to each child
 * in that order, and the reported image size is the largest width and height among the children.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.imaging.ImageSize;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Comparator;

public class MultiFilter extends WatermarkRenderer implements Externalizable {

    public WatermarkRenderer[] filters;
    static final long serialVersionUID = -7038191687977974654L;

    public MultiFilter() {
        super();
        // An empty array makes the paint, prepare and dispose loops do nothing and makes
        // isTransparent return true.
        this.filters = new WatermarkRenderer[0];
    }

    public MultiFilter(WatermarkRenderer... filters) {
        super();
        this.filters = new WatermarkRenderer[filters.length];
        for (int i = 0; i < filters.length; i++) {
            this.filters[i] = filters[i].clone();
        }
        // Arrays.sort on objects is stable, so renderers with equal layer counts keep their
        // argument order, which is also the paint order.
        Arrays.sort(this.filters, Comparator.comparingInt(WatermarkRenderer::getLayerCount));
    }

    @Override
    public boolean isTransparent() {
        return filters == null || filters.length == 0;
    }

    @Override
    public int getLayerCount() {
        // The whole combination counts as one layer, whatever its children report.
        return 1;
    }

    @Override
    public void paint(Graphics2D g, WatermarkItem item, Dimension surfaceSize, boolean draft) {
        for (WatermarkRenderer filter : this.filters) {
            // Each child gets its own graphics copy, so transforms or clips set by one renderer do
            // not carry into the next.
            Graphics2D filterG = (Graphics2D) g.create();
            try {
                filter.paint(filterG, item, surfaceSize, draft);
            } finally {
                filterG.dispose();
            }
        }
    }

    @Override
    public void prepare() {
        for (WatermarkRenderer filter : this.filters)
            filter.prepare();
    }

    @Override
    public void dispose() {
        for (WatermarkRenderer filter : this.filters)
            filter.dispose();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof MultiFilter) {
            MultiFilter multi = (MultiFilter) other;
            if (multi.filters.length != filters.length) return false;
            for (int i = 0; i < filters.length; i++) {
                // The comparison depends on order, so the same renderers in a different sequence
                // compare unequal.
                if (!filters[i].equals(multi.filters[i])) return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public WatermarkRenderer clone() {
        return new MultiFilter(filters);
    }

    @Override
    public ImageSize getImage(WatermarkItem item) {
        if (filters.length == 0) return new ImageSize();
        // Widens the first child's size to the maximum of each dimension; children sized 100x20
        // and 60x40 give 100x40.
        ImageSize image = filters[0].getImage(item);
        for (int i = 1; i < filters.length; i++) {
            ImageSize next = filters[i].getImage(item);
            image.width = Math.max(image.width, next.width);
            image.height = Math.max(image.height, next.height);
        }
        return image;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // This version tag comes first, and readExternal switches on it.
        out.writeInt(1);
        out.writeInt(filters.length);
        for (WatermarkRenderer filter : filters) {
            out.writeObject(filter);
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int version = in.readInt();
        switch (version) {
            case 1:
                int filtersCount = in.readInt();
                filters = new WatermarkRenderer[filtersCount];
                for (int i = 0; i < filtersCount; i++) {
                    filters[i] = (WatermarkRenderer) in.readObject();
                }
                break;
            default:
                // An unknown version leaves no renderers and reads no further data.
                filters = new WatermarkRenderer[0];
        }
    }
}

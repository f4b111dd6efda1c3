package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.ValueListener;
import com.talsalia.vmark.imaging.GeometryUtils;
import com.talsalia.vmark.imaging.ImageInfo;
import com.talsalia.vmark.imaging.ImageSize;
import com.talsalia.vmark.watermark.Anchor;
import com.talsalia.vmark.watermark.ImageCallback;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GroupedWatermarkItem extends WatermarkItem implements ImageCallback, ValueListener<WatermarkItem>, Serializable {

    private static final long serialVersionUID = -3128948792127611374L;

    public final WatermarkItem[] items;

    public GroupedWatermarkItem(WatermarkItem... items) {
        super();
        this.items = items;
        linkChildren();
    }

    private GroupedWatermarkItem(GroupedWatermarkItem other, WatermarkItem[] items) {
        super(other);
        if (items == null) {
            items = other.items;
        }
        this.items = new WatermarkItem[items.length];
        for (int i = 0; i < items.length; i++) {
            this.items[i] = items[i].clone();
        }
        linkChildren();
        copyState(other);
    }

    @Override
    public GroupedWatermarkItem clone() {
        return new GroupedWatermarkItem(this, null);
    }

    public GroupedWatermarkItem withItems(WatermarkItem[] items) {
        return new GroupedWatermarkItem(this, items);
    }

    @Override
    protected boolean isSameAs(WatermarkItem other) {
        if (super.isSameAs(other) && other instanceof GroupedWatermarkItem) {
            GroupedWatermarkItem g = (GroupedWatermarkItem) other;
            if (this.items.length != g.items.length) return false;
            for (int i = 0; i < this.items.length; i++) {
                if (!this.items[i].equals(g.items[i])) return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void paintContent(Graphics2D g, Dimension surfaceSize, boolean draft) {
        Rectangle2D.Double bounds = getPlacement(surfaceSize, getScaledSize());
        for (WatermarkItem item : this.items) {
            Graphics2D gg = (Graphics2D) g.create();
            gg.translate(bounds.x, bounds.y);
            gg.scale(getScale(), getScale());
            try {
                item.paint(gg, surfaceSize, draft);
            } finally {
                gg.dispose();
            }
        }
    }

    @Override
    public ImageSize getScaledSize() {
        double x0, x1, y0, y1;
        x0 = x1 = y0 = y1 = -Double.MAX_VALUE;
        x0 = y0 = Double.MAX_VALUE;
        for (WatermarkItem item : this.items) {
            ImageSize bounds = item.getScaledSize();
            x0 = Math.min(x0, item.getX());
            y0 = Math.min(y0, item.getY());
            x1 = Math.max(x1, item.getX() + bounds.width);
            y1 = Math.max(y1, item.getY() + bounds.height);
        }
        ImageSize bounds = new ImageSize(x1 - x0, y1 - y0);
        bounds.width *= getScale();
        bounds.height *= getScale();
        return bounds;
    }

    @Override
    public void setScaledSize(ImageSize image) {
        ImageSize bounds = getScaledSize();
        double ratio = image.width / bounds.width;
        setScale(getScale() * ratio);
    }

    @Override
    public void accept(ImageInfo imageInfo) {
        for (WatermarkItem item : this.items) {
            if (item instanceof ImageCallback) {
                ((ImageCallback) item).accept(imageInfo);
            }
        }
    }

    @Override
    public WatermarkRenderer getFilter() {
        WatermarkRenderer common = null;
        for (WatermarkItem item : this.items) {
            WatermarkRenderer filter = item.getFilter();
            if (filter != null) {
                if (common == null) {
                    common = item.getFilter();
                } else if (!common.equals(item.getFilter())) {
                    return null;
                }
            } else if (common != null) {
                return null;
            }
        }
        return common;
    }

    @Override
    public void setFilter(WatermarkRenderer filter) {
        for (WatermarkItem item : this.items) {
            if (filter != null) {
                item.setFilter(filter.clone());
            } else {
                item.setFilter(null);
            }
        }
    }

    // ValueListener<WatermarkItem>
    @Override
    public void onChanged(WatermarkItem source, String field) {
        firePropertyChange(lookupKeys[1]);
    }

    public void alignTo(Dimension surface, WatermarkItem item, Point2D location) {
        layoutAround(surface, item, bounds -> {
            bounds.x = location.getX();
            bounds.y = location.getY();
        });
    }

    public void layoutAround(Dimension surface, WatermarkItem item, BoundsAdjuster callback) {
        double x0, y0, x1, y1;
        x0 = y0 = Double.MAX_VALUE;
        x1 = y1 = -Double.MAX_VALUE;
        Rectangle2D.Double[] bounds = new Rectangle2D.Double[this.items.length];
        for (int i = 0; i < this.items.length; i++) {
            WatermarkItem w = this.items[i];
            Rectangle2D.Double b = w.getSurfaceBounds(surface);
            if (w == item) {
                callback.adjust(b);
            }
            x0 = Math.min(x0, b.x);
            x1 = Math.max(x1, b.x + b.width);
            y0 = Math.min(y0, b.y);
            y1 = Math.max(y1, b.y + b.height);
            bounds[i] = b;
        }
        ImageSize size = new ImageSize(x1 - x0, y1 - y0);
        Point2D.Double origin = getAnchor().toOffset(surface, size, new Point2D.Double(x0, y0));
        setX(origin.x);
        setY(origin.y);
        double scale = getScale();
        for (int i = 0; i < this.items.length; i++) {
            WatermarkItem w = this.items[i];
            w.setX((bounds[i].x - x0) / scale);
            w.setY((bounds[i].y - y0) / scale);
        }
    }

    @Override
    protected void onPropertyChanged(String field) {
        super.onPropertyChanged(field);
        if (lookupKeys[0].equals(field)) {
            for (WatermarkItem item : this.items) {
                WatermarkRenderer filter = item.getFilter();
                if (filter != null) {
                    filter.dispose();
                }
            }
        }
    }

    public boolean isNonOverlapping() {
        Rectangle2D.Double[] rects = new Rectangle2D.Double[this.items.length];
        for (int i = 0; i < this.items.length; i++) {
            ImageSize size = this.items[i].getScaledSize();
            rects[i] = new Rectangle2D.Double(this.items[i].getX(), this.items[i].getY(), size.width, size.height);
        }
        for (Rectangle2D.Double rect1 : rects) {
            for (Rectangle2D.Double rect2 : rects) {
                double distance = GeometryUtils.centerDistance(rect1, rect2);
                if (distance / 2 > rect1.width && distance / 2 > rect2.width
                        && distance / 2 > rect1.height && distance / 2 > rect2.height) {
                    return false;
                }
            }
        }
        return true;
    }

    public List<WatermarkItem> split(Dimension surface) {
        Rectangle2D.Double bounds = getSurfaceBounds(surface);
        if (isNonOverlapping() || bounds.width < surface.width * 0.8 && bounds.height < surface.height * 0.8)
            return Collections.singletonList(this);
        Anchor[] anchors = new Anchor[this.items.length];
        for (int i = 0; i < this.items.length; i++) {
            anchors[i] = this.items[i].nearestAnchor(surface);
        }
        for (Anchor anchor1 : anchors) {
            for (Anchor anchor2 : anchors) {
                if (anchor1.conflictsWith(anchor2)) {
                    return groupByAnchor(surface, anchors);
                }
            }
        }
        return Collections.singletonList(this);
    }

    private List<WatermarkItem> groupByAnchor(Dimension surface, Anchor[] anchors) {
        List<WatermarkItem> items = new Vector<>();
        List<WatermarkItem> group = new Vector<>();
        for (Anchor anchor : Anchor.values()) {
            group.clear();
            for (int i = 0; i < this.items.length; i++) {
                if (anchors[i] == anchor) {
                    group.add(this.items[i]);
                }
            }
            if (group.size() == 1) {
                WatermarkItem g = group.get(0);
                Rectangle2D.Double ar = g.getSurfaceBounds(surface);
                WatermarkItem cloned = g.clone();
                cloned.setScaledSize(surface, GeometryUtils.sizeOf(ar));
                cloned.setAnchor(anchor);
                cloned.moveTo(surface, GeometryUtils.originOf(ar));
                items.add(cloned);
            } else if (group.size() > 1) {
                double x0, y0, x1, y1;
                x0 = y0 = x1 = y1 = -Double.MAX_VALUE;
                x0 = y0 = Double.MAX_VALUE;
                Rectangle2D.Double[] ar = new Rectangle2D.Double[group.size()];
                for (int i = 0; i < group.size(); i++) {
                    ar[i] = group.get(i).getSurfaceBounds(surface);
                    x0 = Math.min(x0, ar[i].x);
                    y0 = Math.min(y0, ar[i].y);
                    x1 = Math.max(x1, ar[i].getMaxX());
                    y1 = Math.max(y1, ar[i].getMaxY());
                }
                WatermarkItem[] array = new WatermarkItem[group.size()];
                for (int i = 0; i < group.size(); i++) {
                    WatermarkItem cloned = group.get(i).clone();
                    cloned.setAnchor(Anchor.NORTHWEST);
                    Rectangle2D.Double bounds = ar[i];
                    cloned.setX(bounds.x - x0);
                    cloned.setY(bounds.y - y0);
                    cloned.setScaledSize(GeometryUtils.sizeOf(bounds));
                    array[i] = cloned;
                }
                GroupedWatermarkItem anchorGroup = new GroupedWatermarkItem(array);
                anchorGroup.setAnchor(Anchor.NORTHWEST);
                anchorGroup.setX(x0);
                anchorGroup.setY(y0);
                anchorGroup.updateLayout(surface);
                items.add(anchorGroup);
            }
        }
        for (WatermarkItem item : items) {
            item.snapToAnchor(surface);
        }
        return items;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        linkChildren();
    }

    private void linkChildren() {
        for (WatermarkItem item : this.items) {
            item.initAnchor(Anchor.NORTHWEST);
            item.parent = this;
            item.addListener(this);
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        Map<String, Object>[] maps = new Map[this.items.length];
        for (int i = 0; i < this.items.length; i++) {
            maps[i] = this.items[i].toMap();
        }
        map.put(lookupKeys[1], maps);
        return map;
    }

    private static final String[] lookupKeys;

    // Decodes the obfuscated lookup keys: length-prefixed chunks, each XOR-ed with a rotating key
    static {
        String[] result = new String[2];
        int resultI = 0;
        String keysData = "h\256\3158\236\005r\271\3119\210";
        int keysDataLength = keysData.length();
        char chunkLength = '\u0005';
        int keysDataPos = -1;
        while (true) {
            keysDataPos++;
            char[] toBeXord = keysData.substring(keysDataPos, keysDataPos + chunkLength).toCharArray();
            int start = 0;
            do {
                toBeXord[start] = (char) (toBeXord[start] ^ (96 ^ xorKey(start)));
                start++;
            } while (start < toBeXord.length);
            result[resultI++] = new String(toBeXord).intern();
            if ((keysDataPos += chunkLength) >= keysDataLength) {
                break;
            }
            chunkLength = keysData.charAt(keysDataPos);
        }
        lookupKeys = result;
    }

    private static int xorKey(int index) {
        switch (index % 7) {
            case 0:
                return 0x7B;
            case 1:
                return 0xAD;
            case 2:
                return 0xCC;
            case 3:
                return 0x34;
            case 4:
                return 0x9B;
            case 5:
                return 0x63;
            default:
                return 0x1C;
        }
    }
}

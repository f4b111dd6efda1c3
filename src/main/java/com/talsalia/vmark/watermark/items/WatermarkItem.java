/*
 * Base class of every watermark element. Subclasses supply their size in their own space and paint
 * their content; the shared code places, sizes, rotates, tiles and paints them. Placement goes
 * through a strategy object that is picked and cached per anchor and turns the stored offset into
 * a top-left corner and back; getPlacement then adds the margin, and getBoundsTransform maps a
 * grouped child's space onto the picture through its chain of groups. updateLayout records the
 * item's distances to the picture edges, and TargetBoundsStrategy.computeTransform uses that
 * record to scale the item onto a picture of another size. Most setters fire a change only when
 * the value really changes, and firePropertyChange drops the effect's cached drawing before anyone
 * hears of it.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.Messages;
import com.talsalia.vmark.ValueListener;
import com.talsalia.vmark.controls.CollapsiblePanel;
import com.talsalia.vmark.controls.RenderGate;
import com.talsalia.vmark.controls.SimilarItemsButton;
import com.talsalia.vmark.controls.wedit.WatermarkEdit;
import com.talsalia.vmark.imaging.GeometryUtils;
import com.talsalia.vmark.imaging.ImageSize;
import com.talsalia.vmark.util.ListenerList;
import com.talsalia.vmark.watermark.Anchor;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;

import net.miginfocom.layout.CC;

/**
 * One element of a watermark: placed on the picture by an anchor (one of nine points), an offset from
 * it and a margin, sized by a scale, rotated, optionally tiled over the picture, painted with an
 * opacity and an optional effect. Items can be grouped; a child is placed inside its group.
 * <p>
 * The layout values (absolute and relative distances to the picture edges) record where the item sat
 * on the picture it was laid out on, so that it can be scaled onto pictures of other sizes.
 */
public abstract class WatermarkItem implements Serializable {

    private static final long serialVersionUID = 6829183520459340221L;

    /** Items smaller than this many pixels are hard to see and to grab. */
    public static final double MIN_VISIBLE_SIZE = 16.0;

    /** Base size of an item that has nothing to measure. */
    protected static final double defaultSize = 100.0;

    /**
     * None of these six values is reassigned in this class, so the getters always return 1, 0, 0,
     * 1, 1 and 0; the rotation model and the fit transform branch on the first two.
     */
    private static int primaryFlowFlag = 1;
    private static int secondaryFlowFlag = 0;
    private static int paintFlag = 0;
    private static int readFlag = 1;
    private static int continueFlag = 1;
    private static int returnFlag = 0;

    public static int getPrimaryFlowFlag() { return primaryFlowFlag; }
    public static int getSecondaryFlowFlag() { return secondaryFlowFlag; }
    public static int getPaintFlag() { return paintFlag; }
    public static int getReadFlag() { return readFlag; }
    public static int continueFlag() { return continueFlag; }
    public static int returnFlag() { return returnFlag; }

    /** Offset from the anchor, in pixels of the item's space. */
    double x, y;
    /**
     * Multiplies the item's natural size; setScale keeps it finite and above zero.
     */
    double scale = 1.0;
    Anchor anchor = Anchor.CENTER;
    /** 0 (invisible) to 255 (opaque). */
    int opacity = 255;
    /** Degrees, 0 to 360, clockwise about the centre of the item. */
    double rotationAngle;
    /** Pixels between the anchored picture edges and the item. */
    double margin;
    boolean tiled;
    /** Gap between tiles as a fraction of the shorter side of the item. */
    double spacing = 0.5;
    /** Wanted size (longer side) as a fraction of the shorter picture side, 0 for none. */
    double relativeSize;
    /**
     * The effect painted with the item, or null; copyBase and setFilter give each item its own
     * clone.
     */
    WatermarkRenderer filter;

    /**
     * Distances from the item's box to the left, right, top and bottom picture edges, as fractions
     * of the picture's width or height. For a rotated item the box is the one around the turned
     * shape. updateLayout writes them.
     */
    double relativeLeft, relativeRight, relativeTop, relativeBottom;
    /**
     * The same distances in pixels, plus the box's size; a zero width or height means no layout is
     * recorded, which turns auto-scaling off (see isAutoScaled).
     */
    double absoluteLeft, absoluteRight, absoluteTop, absoluteBottom, absoluteWidth, absoluteHeight;

    /**
     * The group holding this item, or null for a top-level item; copyBase does not copy it and it
     * is not serialized.
     */
    transient GroupedWatermarkItem parent;
    /**
     * Recreated in readObject, because transient fields come back null after deserialization.
     */
    private transient ListenerList<ValueListener<WatermarkItem>> listeners = new ListenerList<>();
    /**
     * Cached placement strategy and the anchor it was built for; getStrategy rebuilds it when the
     * anchor has changed.
     */
    private transient TargetBoundsStrategy strategy;
    private transient Anchor strategyAnchor;

    protected WatermarkItem() {
    }

    protected WatermarkItem(WatermarkItem other) {
        copyBase(other);
    }

    @Override
    public abstract WatermarkItem clone();

    /** Takes over the placement, look and layout of another item; the last call of a copy constructor. */
    protected void copyState(WatermarkItem other) {
        copyBase(other);
    }

    /**
     * Copies every persistent value but leaves out the group link. The new object keeps its own
     * parent, listener list and strategy, so a copy starts ungrouped and without listeners.
     */
    private void copyBase(WatermarkItem other) {
        this.x = other.x;
        this.y = other.y;
        this.scale = other.scale;
        this.anchor = other.anchor;
        this.opacity = other.opacity;
        this.rotationAngle = other.rotationAngle;
        this.margin = other.margin;
        this.tiled = other.tiled;
        this.spacing = other.spacing;
        this.relativeSize = other.relativeSize;
        // The item stores the result of clone(), not the other item's effect object.
        this.filter = other.filter != null ? other.filter.clone() : null;
        this.relativeLeft = other.relativeLeft;
        this.relativeRight = other.relativeRight;
        this.relativeTop = other.relativeTop;
        this.relativeBottom = other.relativeBottom;
        this.absoluteLeft = other.absoluteLeft;
        this.absoluteRight = other.absoluteRight;
        this.absoluteTop = other.absoluteTop;
        this.absoluteBottom = other.absoluteBottom;
        this.absoluteWidth = other.absoluteWidth;
        this.absoluteHeight = other.absoluteHeight;
    }

    /**
     * Compares class, placement and look, but not the relative size or the recorded layout, so
     * items laid out on different pictures can still be equal. Subclass overrides may cast other
     * to their own class, because the class check comes first.
     */
    protected boolean isSameAs(WatermarkItem other) {
        return other != null && other.getClass() == getClass()
               && x == other.x && y == other.y && scale == other.scale
               && anchor == other.anchor && opacity == other.opacity
               && rotationAngle == other.rotationAngle && margin == other.margin
               && tiled == other.tiled && spacing == other.spacing
               && Objects.equals(filter, other.filter);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WatermarkItem && isSameAs((WatermarkItem) other);
    }

    @Override
    public int hashCode() {
        // Uses only the class and the anchor, which isSameAs both compares, so equal items always
        // get equal hash codes.
        return getClass().hashCode() * 31 + anchor.hashCode();
    }

    /** Forgets the layout the item was last placed in, so that it is not scaled onto other pictures. */
    public void reset() {
        relativeLeft = relativeRight = relativeTop = relativeBottom = 0;
        absoluteLeft = absoluteRight = absoluteTop = absoluteBottom = absoluteWidth = absoluteHeight = 0;
    }

    /** The item took the place of another one: its recorded layout belongs to the old one. */
    public void markReplaced() {
        reset();
        firePropertyChange("replaced");
    }

    /** The object to hold while the item is painted or changed from another thread. */
    public Object getLock() {
        // Walks up to the top-level group, so a child and all the items grouped with it share one
        // lock object.
        return parent != null ? parent.getLock() : this;
    }

    public String getDescription() {
        return toMap().toString();
    }

    public Map<String, Object> toMap() {
        // LinkedHashMap keeps insertion order, so getDescription lists the keys in this order.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", getClass().getSimpleName());
        map.put("anchor", String.valueOf(anchor));
        map.put("x", x);
        map.put("y", y);
        map.put("scale", scale);
        map.put("margin", margin);
        map.put("opacity", opacity);
        map.put("rotation", rotationAngle);
        map.put("tiled", tiled);
        map.put("spacing", spacing);
        map.put("filter", String.valueOf(filter));
        return map;
    }

    public static boolean requiresCopy(List<WatermarkItem> items) {
        // effects composite bitmaps of their own; they are drawn onto a plain copy of the picture
        for (WatermarkItem item : items) {
            if (item.getFilter() != null)
                return true;
        }
        // An empty list, or one where no item has an effect, needs no copy.
        return false;
    }

    //
    // events
    //

    public void addListener(ValueListener<WatermarkItem> listener) {
        listeners.add(listener);
    }

    public void removeListener(ValueListener<WatermarkItem> listener) {
        listeners.remove(listener);
    }

    /**
     * Disposes the effect's cached drawing first, so neither onPropertyChanged nor any listener
     * can paint with bitmaps from before the change. Subclasses react in onPropertyChanged before
     * outside listeners are told.
     */
    protected void firePropertyChange(String property) {
        if (filter != null)
            filter.dispose();
        onPropertyChanged(property);
        listeners.forEach(l -> l.onChanged(this, property));
    }

    protected void onPropertyChanged(String property) {
    }

    /** Drops what the effect has drawn ahead, after a change that the item itself does not report. */
    public void refresh() {
        if (filter != null)
            filter.dispose();
    }

    //
    // size
    //

    /** Size of the item in its own space, scale included. */
    public abstract ImageSize getScaledSize();

    public abstract void setScaledSize(ImageSize size);

    /** Sizes the item so that it covers the given size on the picture (through its group, if any). */
    public void setScaledSize(Dimension surface, ImageSize size) {
        // For a child, the transform scale combines the scales of its groups. Inside a top-level
        // group at scale 0.5, whose own transform scale is 1, a wish of 100 pixels on the picture
        // becomes 200 in the group's space.
        BoundsTransform transform = getBoundsTransform(surface);
        setScaledSize(new ImageSize(size.width / transform.scale, size.height / transform.scale));
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        // Equal, NaN, infinite, zero or negative values are ignored without an event, so the scale
        // stays finite and positive.
        if (this.scale == scale || Double.isNaN(scale) || Double.isInfinite(scale) || scale <= 0)
            return;
        this.scale = scale;
        firePropertyChange("scale");
    }

    public void setRelativeSize(double fraction) {
        this.relativeSize = fraction;
    }

    /** Sizes the item for a picture of the given size (its relative size, or shrunk to fit) and lays it out there. */
    public void fitTo(int width, int height) {
        // An empty picture leaves both the scale and the recorded layout unchanged.
        if (width <= 0 || height <= 0)
            return;
        ImageSize size = getScaledSize();
        // An item that measures zero in either direction keeps its scale, but its layout is still
        // recorded below.
        if (size.width > 0 && size.height > 0) {
            // With a relative size, the longer side becomes that fraction of the shorter picture
            // side: 0.4 on 1000×800 for a 400×200 item gives 0.4·800/400 = 0.8, a 320-wide item.
            // Without one, the item shrinks to 80% of the largest size that fits but never grows:
            // 2000×500 on 1000×800 gives min(1, 0.8·min(0.5, 1.6)) = 0.4.
            double factor;
            if (relativeSize > 0)
                factor = relativeSize * Math.min(width, height) / Math.max(size.width, size.height);
            else
                factor = Math.min(1.0, 0.8 * Math.min(width / size.width, height / size.height));
            // Skips factors within a millionth of 1, so rounding noise fires no scale event.
            if (Math.abs(factor - 1.0) > 1e-6)
                setScale(getScale() * factor);
        }
        // Runs after the rescale so the recorded layout describes the new size.
        updateLayout(new Dimension(width, height));
    }

    /** Shrinks and moves the item until it lies inside the picture. */
    public void keepInside(Dimension surface) {
        Rectangle2D.Double bounds = getBounds(surface);
        // First shrinks uniformly by the tighter of the two ratios so the item fits, then reads
        // the bounds again at the new size.
        if (bounds.width > surface.width || bounds.height > surface.height) {
            setScale(getScale() * Math.min(surface.width / bounds.width, surface.height / bounds.height));
            bounds = getBounds(surface);
        }
        // Clamps the corner into [0, surface − size] on each axis; a 200-wide item at x = 900 on a
        // 1000-wide picture moves to 800.
        double left = Math.max(0, Math.min(bounds.x, surface.width - bounds.width));
        double top = Math.max(0, Math.min(bounds.y, surface.height - bounds.height));
        // Moves only when clamping changed something, so an item already inside fires no event.
        if (left != bounds.x || top != bounds.y)
            moveTo(surface, new Point2D.Double(left, top));
    }

    //
    // position
    //

    public double getX() {
        return x;
    }

    public void setX(double x) {
        if (this.x == x)
            return;
        this.x = x;
        firePropertyChange("position");
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        if (this.y == y)
            return;
        this.y = y;
        firePropertyChange("position");
    }

    public Point2D.Double getPosition() {
        return new Point2D.Double(x, y);
    }

    public void setPosition(Point2D position) {
        // Changes both coordinates with a single position event; setX and setY each fire one of
        // their own.
        if (x == position.getX() && y == position.getY())
            return;
        x = position.getX();
        y = position.getY();
        firePropertyChange("position");
    }

    public double getMargin() {
        return margin;
    }

    public void setMargin(double margin) {
        if (this.margin == margin)
            return;
        this.margin = margin;
        firePropertyChange("margin");
    }

    TargetBoundsStrategy getStrategy() {
        TargetBoundsStrategy current = strategy;
        // Rebuilt only when it is missing (the field is transient) or the anchor changed since it
        // was built. Index 5, and any index not listed, falls to the centre strategy.
        if (current == null || strategyAnchor != anchor) {
            switch (AnchorIndexMap.anchorIndex[anchor.ordinal()]) {
                case 1: current = new NorthWestTargetBoundsStrategy(this); break;
                case 2: current = new NorthTargetBoundsStrategy(this); break;
                case 3: current = new NorthEastTargetBoundsStrategy(this); break;
                case 4: current = new WestTargetBoundsStrategy(this); break;
                case 6: current = new EastTargetBoundsStrategy(this); break;
                case 7: current = new SouthWestTargetBoundsStrategy(this); break;
                case 8: current = new SouthTargetBoundsStrategy(this); break;
                case 9: current = new SouthEastTargetBoundsStrategy(this); break;
                default: current = new CenterTargetBoundsStrategy(this); break;
            }
            strategyAnchor = anchor;
            strategy = current;
        }
        return current;
    }

    // +1 where the anchor sits on the left (top) edge, -1 on the right (bottom) edge, 0 in the middle
    private int marginSignX() {
        // Index 3 gives 3 % 3 = 0, so −1: the margin pushes the item left from the right edge.
        // Index 2 gives 2, so 0: a middle column gets no horizontal margin.
        int index = AnchorIndexMap.anchorIndex[anchor.ordinal()];
        return index % 3 == 1 ? 1 : (index % 3 == 0 ? -1 : 0);
    }

    private int marginSignY() {
        int index = AnchorIndexMap.anchorIndex[anchor.ordinal()];
        // Indices 1 to 3 give +1 (top), 7 to 9 give −1 (bottom), and 4 to 6 give 0.
        return index <= 3 ? 1 : (index >= 7 ? -1 : 0);
    }

    private double effectiveMargin() {
        // children are placed inside their group, without a margin
        return parent == null ? margin : 0;
    }

    /** The rectangle of the given size placed by anchor, offset and margin, in the item's space. */
    public Rectangle2D.Double getPlacement(Dimension surface, ImageSize size) {
        // The strategy gives the corner without margin; the margin then moves it inward from the
        // anchored edges. With anchor index 9 and margin 20, both signs are −1, so the item moves
        // 20 pixels left and 20 up; centred axes get no margin.
        Point2D.Double origin = getStrategy().computePosition(surface, size);
        origin.x += marginSignX() * effectiveMargin();
        origin.y += marginSignY() * effectiveMargin();
        return new Rectangle2D.Double(origin.x, origin.y, size.width, size.height);
    }

    /** Bounds of the item in its own space: the picture, or its group's space for a child. */
    public Rectangle2D.Double getBounds(Dimension surface) {
        return getPlacement(surface, getScaledSize());
    }

    /** Bounds of the item on the picture. */
    public Rectangle2D.Double getSurfaceBounds(Dimension surface) {
        Rectangle2D.Double bounds = getBounds(surface);
        if (parent != null)
            getBoundsTransform(surface).apply(bounds);
        return bounds;
    }

    /** Moves the item so that its top-left corner (in its own space) lies at the given point. */
    public void moveTo(Dimension surface, Point2D origin) {
        // Takes the margin off before the strategy turns the corner into an offset, so
        // getPlacement afterwards puts the corner back exactly at origin.
        Point2D.Double corner = new Point2D.Double(origin.getX() - marginSignX() * effectiveMargin(),
                                                   origin.getY() - marginSignY() * effectiveMargin());
        setPosition(getStrategy().computePosition(surface, getScaledSize(), corner));
    }

    /** Maps the item's space onto the picture: identity for a top-level item, the group's placement for a child. */
    public BoundsTransform getBoundsTransform(Dimension surface) {
        // Recursive: the parent's transform and its surface bounds are computed first, so each
        // call walks the whole group chain up to the top-level item.
        BoundsTransform transform = new BoundsTransform(this);
        if (parent != null) {
            BoundsTransform parentTransform = parent.getBoundsTransform(surface);
            Rectangle2D.Double parentBounds = parent.getSurfaceBounds(surface);
            transform.scale = parent.getScale() * parentTransform.scale;
            // The child's space starts at the group's top-left corner on the picture.
            transform.offsetX = parentBounds.x;
            transform.offsetY = parentBounds.y;
        }
        return transform;
    }

    /** Records where the item sits on a picture of this size, for scaling it onto other sizes. */
    public void updateLayout(Dimension surface) {
        // A missing or empty picture leaves the previous record in place.
        if (surface == null || surface.width <= 0 || surface.height <= 0)
            return;
        Rectangle2D.Double bounds = getBounds(surface);
        // For a rotated item the record holds the axis-aligned box around the turned shape, which
        // matches what is drawn.
        if (rotationAngle > 0)
            bounds = GeometryUtils.transformedBounds(bounds, getRotationTransform(surface));
        // A degenerate box keeps the old record rather than storing zeros, which would turn
        // auto-scaling off.
        if (bounds.width <= 0 || bounds.height <= 0)
            return;
        absoluteLeft = bounds.x;
        absoluteTop = bounds.y;
        absoluteWidth = bounds.width;
        absoluteHeight = bounds.height;
        // On 1000×500 with bounds (100, 50, 200, 100), the right distance is 1000 − 300 = 700 and
        // the bottom one is 500 − 150 = 350, giving relative left, right, top and bottom of 0.1,
        // 0.7, 0.1 and 0.7.
        absoluteRight = surface.width - bounds.getMaxX();
        absoluteBottom = surface.height - bounds.getMaxY();
        relativeLeft = absoluteLeft / surface.width;
        relativeRight = absoluteRight / surface.width;
        relativeTop = absoluteTop / surface.height;
        relativeBottom = absoluteBottom / surface.height;
    }

    public boolean isAutoScaled() {
        // Children never auto-scale, since they follow their group; a top-level item needs a
        // recorded layout with a positive size.
        return parent == null && absoluteWidth > 0 && absoluteHeight > 0;
    }

    /** The transform that scales the item from the picture it was laid out on onto this one. */
    public AffineTransform getTransform(Dimension surface, boolean autoScale) {
        // With auto-scaling off, the identity is returned without asking the strategy.
        if (!autoScale)
            return new AffineTransform();
        return getStrategy().computeTransform(surface);
    }

    public AffineTransform getRotationTransform(Dimension surface) {
        // Rotates about the centre of the unrotated bounds, the same pivot paint uses.
        Rectangle2D.Double bounds = getBounds(surface);
        return AffineTransform.getRotateInstance(getRotation(), bounds.getCenterX(), bounds.getCenterY());
    }

    //
    // rotation, tiling, opacity
    //

    /** Rotation in radians. */
    public double getRotation() {
        return Math.toRadians(rotationAngle);
    }

    public void setRotation(double radians) {
        setRotationDegrees(Math.toDegrees(radians));
    }

    public double getRotationDegrees() {
        return rotationAngle;
    }

    public void setRotationDegrees(double degrees) {
        // Java's % keeps the sign: −90 stays −90 and then becomes 270, and 720 becomes 0, so
        // finite angles end up in [0, 360).
        degrees = degrees % 360.0;
        if (degrees < 0)
            degrees += 360.0;
        if (rotationAngle == degrees)
            return;
        rotationAngle = degrees;
        firePropertyChange("rotation");
    }

    public boolean isTransformed() {
        return rotationAngle != 0;
    }

    public boolean isTiled() {
        return tiled;
    }

    public void setTiled(boolean tiled) {
        if (this.tiled == tiled)
            return;
        this.tiled = tiled;
        firePropertyChange("tiled");
    }

    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double spacing) {
        if (this.spacing == spacing)
            return;
        this.spacing = spacing;
        firePropertyChange("spacing");
    }

    /** An item with no opacity left is not drawn. */
    public boolean isHidden() {
        return opacity <= 0;
    }

    /** Opacity from 0 to 1. */
    public float getOpacity() {
        return opacity / 255f;
    }

    public void setOpacity(float opacity) {
        // Clamps to [0, 1] and rounds to one of 256 steps: 0.5 gives 127.5, which rounds to 128,
        // and 1.3 gives 255. The event fires only when the stored step changes.
        int value = Math.round(Math.max(0f, Math.min(1f, opacity)) * 255f);
        if (this.opacity == value)
            return;
        this.opacity = value;
        firePropertyChange("opacity");
    }

    //
    // anchor and group
    //

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        // A null anchor is ignored; the cached strategy catches up with a new anchor on its next
        // use.
        if (this.anchor == anchor || anchor == null)
            return;
        this.anchor = anchor;
        firePropertyChange("anchor");
    }

    /** Sets the anchor without telling anybody, while the item is being put together. */
    public void initAnchor(Anchor anchor) {
        // No event and no null check; getStrategy reads anchor.ordinal(), so the anchor given must
        // not be null.
        this.anchor = anchor;
    }

    /** The anchor of the third of the picture where the centre of the item lies. */
    public Anchor nearestAnchor(Dimension surface) {
        Rectangle2D.Double bounds = getSurfaceBounds(surface);
        // Splits each axis into thirds: on a 900-wide picture, a centre at x = 250 is below 300,
        // so column 0; 450 gives column 1 and 650 gives column 2. The enum's constants are taken
        // in the order row·3 + column.
        int column = bounds.getCenterX() < surface.width / 3.0 ? 0 : (bounds.getCenterX() > surface.width * 2 / 3.0 ? 2 : 1);
        int row = bounds.getCenterY() < surface.height / 3.0 ? 0 : (bounds.getCenterY() > surface.height * 2 / 3.0 ? 2 : 1);
        return Anchor.values()[row * 3 + column];
    }

    /** Anchors the item to its nearest anchor, keeping it where it is. */
    public void snapToAnchor(Dimension surface) {
        // Reads the bounds before the anchor changes, then moves the item so its corner stays on
        // the same spot under the new anchor, and records the layout for that anchor last.
        Rectangle2D.Double bounds = getBounds(surface);
        setAnchor(nearestAnchor(surface));
        moveTo(surface, GeometryUtils.originOf(bounds));
        updateLayout(surface);
    }

    public GroupedWatermarkItem getParentGroup() {
        return parent;
    }

    //
    // effect
    //

    public WatermarkRenderer getFilter() {
        return filter;
    }

    /** Sets the effect; the item keeps a copy of its own, since an effect holds bitmaps of one item. */
    public void setFilter(WatermarkRenderer filter) {
        // Equal effects are ignored. The old effect gets prepare() before it is replaced, and the
        // item stores the result of clone(), not the object passed in.
        if (Objects.equals(this.filter, filter))
            return;
        if (this.filter != null)
            this.filter.prepare();
        this.filter = filter != null ? filter.clone() : null;
        firePropertyChange("filter");
    }

    //
    // painting
    //

    /** Paints the item: rotated, tiled if asked, with its effect. */
    public void paint(Graphics2D g, Dimension surface, boolean onScreen) {
        if (isHidden())
            return;
        // Works on a copy of the graphics, disposed in finally, so the rotation and composite set
        // here never reach the caller's context.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            Rectangle2D.Double bounds = getBounds(surface);
            // Pivots on the centre of the item's own bounds; tiles are drawn inside this rotated
            // context, so the whole tiled pattern turns about that one centre.
            if (rotationAngle != 0)
                g2.rotate(getRotation(), bounds.getCenterX(), bounds.getCenterY());
            // A group's opacity is applied here as a composite over all its children; the picture
            // item applies its own opacity in paintContent.
            if (this instanceof GroupedWatermarkItem && opacity < 255)
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
            paintWithFilter(g2, surface, onScreen);
            if (tiled) {
                // Each tile rectangle from TileIterator is painted by shifting a fresh copy of the
                // rotated graphics by the tile's distance from the item.
                TileIterator tiles = new TileIterator(this, bounds, surface, null);
                while (tiles.hasNext()) {
                    Rectangle2D.Double tile = tiles.next();
                    // the item itself is drawn already
                    if (Math.abs(tile.x - bounds.x) < 0.5 && Math.abs(tile.y - bounds.y) < 0.5)
                        continue;
                    Graphics2D tileG = (Graphics2D) g2.create();
                    try {
                        tileG.translate(tile.x - bounds.x, tile.y - bounds.y);
                        paintWithFilter(tileG, surface, onScreen);
                    } finally {
                        tileG.dispose();
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            g2.dispose();
        }
    }

    private void paintWithFilter(Graphics2D g, Dimension surface, boolean onScreen) {
        WatermarkRenderer effect = filter;
        // No effect, or an effect that reports itself transparent, draws the bare content.
        if (effect == null || effect.isTransparent()) {
            render(g, surface, onScreen);
            return;
        }
        // The effect paints on its own graphics copy, so state it changes cannot affect the render
        // call that may follow.
        Graphics2D effectG = (Graphics2D) g.create();
        try {
            effect.paint(effectG, this, surface, onScreen);
        } finally {
            effectG.dispose();
        }
        // an effect behind the item (layer 0) leaves the item to be drawn; others draw it themselves
        if (effect.getLayerCount() == 0)
            render(g, surface, onScreen);
    }

    /** Paints the content of the item alone, without effect, rotation or tiles. */
    public void render(Graphics2D g, Dimension surface, boolean onScreen) {
        // A fresh copy on each call lets paintContent change hints and composites freely.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            paintContent(g2, surface, onScreen);
        } finally {
            g2.dispose();
        }
    }

    protected abstract void paintContent(Graphics2D g, Dimension surface, boolean onScreen);

    //
    // item options (HUD)
    //

    /** Adds the rows every item has to the options panel: opacity, rotation, size, tiling and effects. */
    public void addControls(JComponent panel, WatermarkEdit editor) {
        // Maps opacity 0–1 onto 0–100 and back; because setOpacity rounds to 255 steps, a slider
        // value of 50 stores 128.
        final JSlider opacitySlider = new JSlider(0, 100, Math.round(getOpacity() * 100));
        opacitySlider.setOpaque(false);
        opacitySlider.addChangeListener(e -> setOpacity(opacitySlider.getValue() / 100f));
        panel.add(new JLabel(Messages.get(MessageKey.ITEM_HUD_OPACITY)));
        panel.add(opacitySlider, new CC().wrap());

        // Starts at the current angle rounded to whole degrees; the model snaps values near
        // multiples of 45.
        final JSlider rotationSlider = new JSlider(createRotationModel((int) Math.round(rotationAngle), 0, 0, 360));
        rotationSlider.setOpaque(false);
        rotationSlider.addChangeListener(e -> setRotationDegrees(rotationSlider.getValue()));
        panel.add(new JLabel(Messages.get(MessageKey.ITEM_HUD_ROTATION)));
        panel.add(rotationSlider, new CC().wrap());

        panel.add(new JLabel(Messages.get(MessageKey.ITEM_HUD_SIZE)));
        panel.add(new ScaleSlider(editor, this), new CC().wrap());

        final JCheckBox tileBox = new JCheckBox(Messages.get(MessageKey.ITEM_HUD_TILE), tiled);
        tileBox.setOpaque(false);
        tileBox.addActionListener(e -> setTiled(tileBox.isSelected()));
        panel.add(tileBox, new CC().skip(1).wrap());

        // effects: a first one and, once it is chosen, a second one of the other layer
        RenderGate primary = new RenderGate(-1);
        RenderGate secondary = new RenderGate(0);
        JLabel pairHint = new JLabel(Messages.get(MessageKey.ITEM_HUD_EFFECT_PAIR));
        CollapsiblePanel collapsibleSecondary = new CollapsiblePanel(secondary);
        JButton buttonExpandSecondary = collapsibleSecondary.getChangeButton();
        // The effect button is given every item of the editor along with the getFilter and
        // setFilter accessors.
        Vector<WatermarkItem> similarItems = editor.getItems().ofType(WatermarkItem.class);
        SimilarItemsButton<WatermarkItem, WatermarkRenderer> buttonEffect = new SimilarItemsButton<WatermarkItem, WatermarkRenderer>(similarItems, this, WatermarkItem::getFilter, WatermarkItem::setFilter);

        WatermarkRenderer current = getFilter();
        // A combined effect of exactly two filters shows as two selections: the first in the
        // primary gate and the second in the secondary gate, whose kind is first set from that
        // filter's layer count. Any other effect, null included, goes into the primary gate alone.
        if (current instanceof MultiFilter && ((MultiFilter) current).filters.length == 2) {
            primary.items.setSelectedItem(((MultiFilter) current).filters[0]);
            secondary.setKind(((MultiFilter) current).filters[1].getLayerCount());
            secondary.items.setSelectedItem(((MultiFilter) current).filters[1]);
        } else {
            primary.items.setSelectedItem(current);
        }
        // The selections above are made before these listeners are attached, so the listeners do
        // not see them. onCleared is called once by hand before the primary gate gets its
        // listener.
        FilterToggleListener toggleListener = new FilterToggleListener(this, primary, secondary, pairHint, buttonExpandSecondary, buttonEffect);
        toggleListener.onCleared();
        primary.addListener(toggleListener);
        secondary.addListener(new FilterApplyListener(this, primary, secondary));

        panel.add(new JLabel(Messages.get(MessageKey.ITEM_HUD_EFFECT)));
        panel.add(buttonEffect, new CC().wrap());
        panel.add(primary, new CC().span(2).wrap());
        panel.add(pairHint);
        panel.add(buttonExpandSecondary, new CC().wrap());
        panel.add(collapsibleSecondary, new CC().span(2).wrap());
    }

    // the rotation slider's model, in degrees
    private DefaultBoundedRangeModel createRotationModel(int value, int extent, int minimum, int maximum) {
        // Anonymous model whose setValue snaps the slider.
        return new DefaultBoundedRangeModel(value, extent, minimum, maximum) {

            static final
            long serialVersionUID = -5911404923926887605L;

            // Snaps values lying within 10 of a multiple of 45 onto that multiple.
            @Override
            public
            void setValue(int value) {
                // With the flag returning 1: 50 % 45 = 5 < 10, so 50 becomes 45 and is set at
                // once. 82 % 45 = 37 > 35, so 82 rises to 90, while 80 % 45 = 35 stays 80. 359
                // rises to 360, the slider maximum, and 5 drops to 0.
                int guardFlag = WatermarkItem.getPrimaryFlowFlag();
                if (value % 45 < 10) {
                    value -= (value % 45);
                    if (guardFlag != 0) {
                        super.setValue(value);
                        return;
                    }
                }
                if (value % 45 > 35) {
                    value += (45 - (value % 45));
                }
                super.setValue(value);
            }
            private final
            WatermarkItem owningInstance = WatermarkItem.this;
        };
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores what deserialization leaves unset: the transient listener list, and a centre
        // anchor when the stream had none, so getStrategy never meets a null anchor.
        in.defaultReadObject();
        listeners = new ListenerList<>();
        if (anchor == null)
            anchor = Anchor.CENTER;
    }

    /**
     * Turns the item's stored offset into the top-left corner of a rectangle of a given size, one
     * subclass per anchor, and computes the transform that carries the item onto a picture of
     * another size. The two computePosition overloads are inverses: the first maps the offset to a
     * corner, the second maps a corner to the offset that produces it.
     */
    public abstract
    static class TargetBoundsStrategy
            implements Serializable {


        private static
        final long serialVersionUID = 8051845174659960636L;

        public
        TargetBoundsStrategy(WatermarkItem owningInstance) {
            this.owningInstance = owningInstance;
        }

        public abstract
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize);

        public abstract
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, final Point2D.Double origin);

        public
        AffineTransform computeTransform(final Dimension backgroundSize) {
            // getPrimaryFlowFlag returns 1, so the later test on guardFlag == 0 never replaces the
            // choice made there.
            int guardFlag = WatermarkItem.getPrimaryFlowFlag();
            final AffineTransform fitTransform = new AffineTransform();
            // Without a recorded layout, or for a child, the identity is returned and the item is
            // drawn where it is.
            if (!owningInstance.isAutoScaled())
                return fitTransform;

            // Uses the bounds the item has now, taken around its rotation when it is turned, just
            // as updateLayout recorded them.
            Rectangle2D.Double boundingBox = owningInstance.getBounds(backgroundSize);
            if (owningInstance.rotationAngle > 0)
                boundingBox = GeometryUtils.transformedBounds(boundingBox, owningInstance.getRotationTransform(backgroundSize));

            double scale;

            // scaleX and scaleY are the fractions of the old picture's width and height the item
            // covered (1 minus both relative edge distances), so scaleX · width is the width it
            // would cover here at the same proportion.
            final double scaleX = 1.0 - owningInstance.relativeLeft - owningInstance.relativeRight;
            final double scaleY = 1.0 - owningInstance.relativeTop - owningInstance.relativeBottom;
            // The scale is the geometric mean of the width and height ratios. Laid out at 200×100
            // on 1000×500, both fractions are 0.2; on 2000×1000 the scale is √(0.2·0.2·2000·1000 /
            // 200 / 100) = √4 = 2.
            scale = Math.sqrt(scaleX * scaleY * backgroundSize.width * backgroundSize.height
                              / owningInstance.absoluteWidth / owningInstance.absoluteHeight);

            // Origin for the geometric-mean scale; replaced below if the item would not fit.
            Point2D.Double newBoxLocation = computeScaledOrigin(backgroundSize, boundingBox, scale);
            double scaledWidth = boundingBox.width * scale;
            double scaledHeight = boundingBox.height * scale;
            // If the result would overflow the picture, falls back to matching a single fraction.
            // width1 keeps the width fraction and lets the height follow the aspect ratio; height2
            // keeps the height fraction and lets the width follow.
            if (scaledWidth > backgroundSize.width ||
                scaledHeight > backgroundSize.height) {
                final double width1 = scaleX * backgroundSize.width;
                final double height1 = boundingBox.height * width1 / boundingBox.width;
                final double height2 = scaleY * backgroundSize.height;
                final double width2 = boundingBox.width * height2 / boundingBox.height;
                boolean useWidth1;
                // When both candidates fit, the wider one wins; otherwise width1 is used if it
                // fits, and height2 in any other case. For a 100×100 box with fractions 0.6 and
                // 0.9 on 400×200, width1 = 240 and height1 = 240 is too tall, so height2 = 180
                // gives scale 1.8.
                if (width1 <= backgroundSize.width && height1 <= backgroundSize.height &&
                    width2 <= backgroundSize.width && height2 <= backgroundSize.height) {
                    useWidth1 = width1 > width2;
                    if (guardFlag == 0)
                        useWidth1 = width1 <= backgroundSize.width && height1 <= backgroundSize.height;
                } else {
                    useWidth1 = width1 <= backgroundSize.width && height1 <= backgroundSize.height;
                }
                // Both branches give the chosen candidate's ratio to the box, because width2 / box
                // width equals height2 / box height.
                if (useWidth1)
                    scale = width1 / boundingBox.width;
                else
                    scale = width2 / boundingBox.width;
                // The origin is recomputed for the new scale.
                newBoxLocation = computeScaledOrigin(backgroundSize, boundingBox, scale);
            }
            // Scales within 0.1% of 1 return the identity and leave the item where it is.
            if (Math.abs(scale - 1.0) < 0.001)
                return fitTransform;
            // Read from the last step back: the box's corner moves to the origin, is scaled, then
            // moves to newBoxLocation, so the box lands there at its size times scale.
            fitTransform.translate(newBoxLocation.x, newBoxLocation.y);
            fitTransform.scale(scale, scale);
            fitTransform.translate(-boundingBox.x, -boundingBox.y);
            return fitTransform;
        }

        /**
         * Places the scaled box on this picture by the anchor's column and row. Edge anchors keep
         * their edge distance multiplied by the scale; middle anchors keep their centre at the
         * same fraction of the picture.
         */
        private
        Point2D.Double computeScaledOrigin(final Dimension drawingSurfaceSize, final Rectangle2D.Double itemBounds, double scale) {
            // getSecondaryFlowFlag returns 0, so each case group below breaks after its own
            // assignment and none falls through.
            int guardFlag = WatermarkItem.getSecondaryFlowFlag();
            Point2D.Double scaledItemOrigin = new Point2D.Double();
            double scaledWidth = itemBounds.width * scale;
            double scaledHeight = itemBounds.height * scale;
            // Anchor indices 1, 4, 7 lie on the left, 2, 5, 8 in the middle, 3, 6, 9 on the right.
            switch (AnchorIndexMap.anchorIndex[owningInstance.getAnchor().ordinal()]) {
                case 1:
                case 4:
                case 7:
                    // Left anchors: the left distance grows with the item, so 50 pixels at scale 2
                    // becomes 100.
                    scaledItemOrigin.x = scale * owningInstance.absoluteLeft;
                    if (guardFlag == 0)
                        break;

                case 2:
                case 5:
                case 8:
                    // The width plus its two edge distances is the old picture's width, so the
                    // bracket is the old centre's fraction of it. Left 0.1 and width 200 on an old
                    // 1000 give 0.2; on a 2000-wide picture with a scaled width of 400, the corner
                    // lands at 400 − 200 = 200.
                    scaledItemOrigin.x = (owningInstance.relativeLeft + owningInstance.absoluteWidth / 2.0 / (owningInstance.absoluteWidth + owningInstance.absoluteLeft + owningInstance.absoluteRight)) *
                                         drawingSurfaceSize.width - (scaledWidth / 2.0);
                    if (guardFlag == 0) break;

                case 3:
                case 6:
                case 9:
                    // Right anchors keep the scaled right distance to the right edge.
                    scaledItemOrigin.x = drawingSurfaceSize.width - scaledWidth - scale * owningInstance.absoluteRight;
                    break;
            }

            // Anchor indices 1, 2, 3 lie at the top, 4, 5, 6 in the middle, 7, 8, 9 at the bottom.
            switch (AnchorIndexMap.anchorIndex[owningInstance.getAnchor().ordinal()]) {
                case 1:
                case 2:
                case 3:
                    // Top anchors keep the scaled top distance.
                    scaledItemOrigin.y = scale * owningInstance.absoluteTop;
                    if (guardFlag == 0)
                        break;

                case 4:
                case 5:
                case 6:
                    // Same centre-fraction rule as the horizontal middle case, with heights and
                    // the top and bottom distances.
                    scaledItemOrigin.y = (owningInstance.relativeTop + owningInstance.absoluteHeight / 2.0 / (owningInstance.absoluteHeight + owningInstance.absoluteTop + owningInstance.absoluteBottom)) *
                                         drawingSurfaceSize.height - (scaledHeight / 2.0);
                    if (guardFlag == 0) break;

                case 7:
                case 8:
                case 9:
                    // Bottom anchors keep the scaled bottom distance to the bottom edge.
                    scaledItemOrigin.y = drawingSurfaceSize.height - scaledHeight - scale * owningInstance.absoluteBottom;
                    break;
            }
            return scaledItemOrigin;
        }

        /**
         * Centre alignment measures the offset from the centred position: a 200-wide item on a
         * 1000-wide picture with offset 50 starts at 450. unalignCenterX subtracts the same amount
         * again.
         */
        double alignCenterX(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double subjectX) {
            return subjectX + ((drawingSurfaceSize.getWidth() - watermarkSize.getWidth()) / 2);
        }

        double unalignCenterX(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double origin) {
            return origin - ((drawingSurfaceSize.getWidth() - watermarkSize.getWidth()) / 2);
        }

        double alignCenterY(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double subjectY) {
            return subjectY + ((drawingSurfaceSize.getHeight() - watermarkSize.getHeight()) / 2);
        }

        double unalignCenterY(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double origin) {
            return origin - ((drawingSurfaceSize.getHeight() - watermarkSize.getHeight()) / 2);
        }

        /**
         * End alignment measures the offset from the right edge to the item's right side: 1000 −
         * 200 − 50 = 750. The formula is its own inverse, so alignEndEdgeX computes the same value
         * to turn a corner back into an offset.
         */
        double alignEndX(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double subjectX) {
            return drawingSurfaceSize.getWidth() - watermarkSize.getWidth() - subjectX;
        }

        double alignEndEdgeX(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double origin) {
            return drawingSurfaceSize.getWidth() - watermarkSize.getWidth() - origin;
        }

        /**
         * The same rule against the bottom edge.
         */
        double alignEndY(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double subjectY) {
            return drawingSurfaceSize.getHeight() - watermarkSize.getHeight() - subjectY;
        }

        double alignEndEdgeY(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, double origin) {
            return drawingSurfaceSize.getHeight() - watermarkSize.getHeight() - origin;
        }

        /**
         * The item whose fields the strategy reads; each subclass also keeps its own reference to
         * the same item.
         */
        private final 
        WatermarkItem owningInstance;
    }

    /**
     * Top-left anchor: the offset is the corner itself, so both directions are plain copies.
     */
    public
    static class NorthWestTargetBoundsStrategy
            extends TargetBoundsStrategy {


        private static
        final long serialVersionUID = 300619173348894285L;

        public
        NorthWestTargetBoundsStrategy(final WatermarkItem owningInstance) {
            super(owningInstance);
            this.owningInstance = owningInstance;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize) {
            final Point2D.Double value = new Point2D.Double();
            value.x = owningInstance.x;
            value.y = owningInstance.y;
            return value;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, final Point2D.Double origin) {
            final Point2D.Double value = new Point2D.Double();
            value.x = origin.x;
            value.y = origin.y;
            return value;
        }

        private final 
        WatermarkItem owningInstance;
    }

    /**
     * Centred horizontally; the offset is measured from the top edge.
     */
    public
    static class NorthTargetBoundsStrategy
            extends TargetBoundsStrategy {


        private static
        final long serialVersionUID = -2199277025363498376L;

        public
            NorthTargetBoundsStrategy(final WatermarkItem owningInstance) {
            super(owningInstance);
            this.owningInstance = owningInstance;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize) {
            final Point2D.Double value = new Point2D.Double();
            value.x = alignCenterX(drawingSurfaceSize, watermarkSize, owningInstance.x);
            value.y = owningInstance.y;
            return value;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, final Point2D.Double origin) {
            final Point2D.Double value = new Point2D.Double();
            value.x = unalignCenterX(drawingSurfaceSize, watermarkSize, origin.x);
            value.y = origin.y;
            return value;
        }

        private final 
        WatermarkItem owningInstance;
    }

    /**
     * Offset from the right edge horizontally and from the top edge vertically.
     */
    public
    static class NorthEastTargetBoundsStrategy
            extends TargetBoundsStrategy {


        private static
        final long serialVersionUID = -8148212368667887937L;

        public
            NorthEastTargetBoundsStrategy(final WatermarkItem owningInstance) {
            super(owningInstance);
            this.owningInstance = owningInstance;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize) {
            final Point2D.Double value = new Point2D.Double();
            value.x = alignEndX(drawingSurfaceSize, watermarkSize, owningInstance.x);
            value.y = owningInstance.y;
            return value;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, final Point2D.Double origin) {
            final Point2D.Double value = new Point2D.Double();
            value.x = alignEndEdgeX(drawingSurfaceSize, watermarkSize, origin.x);
            value.y = origin.y;
            return value;
        }

        private final 
        WatermarkItem owningInstance;
    }

    /**
     * Offset from the left edge; centred vertically.
     */
    public
    static class WestTargetBoundsStrategy
            extends TargetBoundsStrategy {


        private static
        final long serialVersionUID = 5200764975453650814L;

        public
        WestTargetBoundsStrategy(final WatermarkItem owningInstance) {
            super(owningInstance);
            this.owningInstance = owningInstance;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize) {
            final Point2D.Double value = new Point2D.Double();
            value.x = owningInstance.x;
            value.y = alignCenterY(drawingSurfaceSize, watermarkSize, owningInstance.y);
            return value;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, final Point2D.Double origin) {
            final Point2D.Double value = new Point2D.Double();
            value.x = origin.x;
            value.y = unalignCenterY(drawingSurfaceSize, watermarkSize, origin.y);
            return value;
        }

        private final 
        WatermarkItem owningInstance;
    }

    /**
     * Centred on both axes; getStrategy also uses it for any index it does not list.
     */
    public
    static class CenterTargetBoundsStrategy
            extends TargetBoundsStrategy {


        private static
        final long serialVersionUID = 9152052359757157584L;

        public
        CenterTargetBoundsStrategy(final WatermarkItem owningInstance) {
            super(owningInstance);
            this.owningInstance = owningInstance;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize) {
            final Point2D.Double value = new Point2D.Double();
            value.x = alignCenterX(drawingSurfaceSize, watermarkSize, owningInstance.x);
            value.y = alignCenterY(drawingSurfaceSize, watermarkSize, owningInstance.y);
            return value;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, final Point2D.Double origin) {
            final Point2D.Double value = new Point2D.Double();
            value.x = unalignCenterX(drawingSurfaceSize, watermarkSize, origin.x);
            value.y = unalignCenterY(drawingSurfaceSize, watermarkSize, origin.y);
            return value;
        }

        private final 
        WatermarkItem owningInstance;
    }

    /**
     * Offset from the right edge; centred vertically.
     */
    public
    static class EastTargetBoundsStrategy
            extends TargetBoundsStrategy {


        private static
        final long serialVersionUID = -1788929344189555971L;

        public
            EastTargetBoundsStrategy(final WatermarkItem owningInstance) {
            super(owningInstance);
            this.owningInstance = owningInstance;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize) {
            final Point2D.Double value = new Point2D.Double();
            value.x = alignEndX(drawingSurfaceSize, watermarkSize, owningInstance.x);
            value.y = alignCenterY(drawingSurfaceSize, watermarkSize, owningInstance.y);
            return value;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, final Point2D.Double origin) {
            final Point2D.Double value = new Point2D.Double();
            value.x = alignEndEdgeX(drawingSurfaceSize, watermarkSize, origin.x);
            value.y = unalignCenterY(drawingSurfaceSize, watermarkSize, origin.y);
            return value;
        }

        private final 
        WatermarkItem owningInstance;
    }

    /**
     * Offset from the left and bottom edges.
     */
    public
    static class SouthWestTargetBoundsStrategy
            extends TargetBoundsStrategy {


        private static
        final long serialVersionUID = 3042438203148500661L;

        public
        SouthWestTargetBoundsStrategy(final WatermarkItem owningInstance) {
            super(owningInstance);
            this.owningInstance = owningInstance;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize) {
            final Point2D.Double value = new Point2D.Double();
            value.x = owningInstance.x;
            value.y = alignEndY(drawingSurfaceSize, watermarkSize, owningInstance.y);
            return value;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, final Point2D.Double origin) {
            final Point2D.Double value = new Point2D.Double();
            value.x = origin.x;
            value.y = alignEndEdgeY(drawingSurfaceSize, watermarkSize, origin.y);
            return value;
        }

        private final 
        WatermarkItem owningInstance;
    }

    /**
     * Centred horizontally; offset from the bottom edge.
     */
    public
    static class SouthTargetBoundsStrategy
            extends TargetBoundsStrategy {


        private static
        final long serialVersionUID = 5650715570429495172L;

        public
        SouthTargetBoundsStrategy(final WatermarkItem owningInstance) {
            super(owningInstance);
            this.owningInstance = owningInstance;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize,
                                       final ImageSize watermarkSize) {
            final Point2D.Double value = new Point2D.Double();
            value.x = alignCenterX(drawingSurfaceSize, watermarkSize, owningInstance.x);
            value.y = alignEndY(drawingSurfaceSize, watermarkSize, owningInstance.y);
            return value;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize,
                                       final ImageSize watermarkSize,
                                       final Point2D.Double origin) {
            final Point2D.Double value = new Point2D.Double();
            value.x = unalignCenterX(drawingSurfaceSize, watermarkSize, origin.x);
            value.y = alignEndEdgeY(drawingSurfaceSize, watermarkSize, origin.y);
            return value;
        }

        private final 
        WatermarkItem owningInstance;
    }

    /**
     * Offset from the right and bottom edges.
     */
    public
    static class SouthEastTargetBoundsStrategy
            extends
                TargetBoundsStrategy {


        private static
        final long serialVersionUID = -1274577491201664910L;

        public
            SouthEastTargetBoundsStrategy(final WatermarkItem owningInstance) {
            super(owningInstance);
            this.owningInstance = owningInstance;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize) {
            final Point2D.Double value = new Point2D.Double();
            value.x = alignEndX(drawingSurfaceSize, watermarkSize, owningInstance.x);
            value.y = alignEndY(drawingSurfaceSize, watermarkSize, owningInstance.y);
            return value;
        }

        @Override
        public
        Point2D.Double computePosition(final Dimension drawingSurfaceSize, final ImageSize watermarkSize, final Point2D.Double origin) {
            final Point2D.Double value = new Point2D.Double();
            value.x = alignEndEdgeX(drawingSurfaceSize, watermarkSize, origin.x);
            value.y = alignEndEdgeY(drawingSurfaceSize, watermarkSize, origin.y);
            return value;
        }

        private final 
        WatermarkItem owningInstance;
    }
}

/*
 * Describes a watermark item that paints a filled shape in a chosen color, sized from a fixed 100
 * by 100 default multiplied by the item's scale. The copy constructor and clone copy the shape and
 * color. isSameAs extends the superclass comparison to cover those two fields. setColor notifies
 * listeners through the property name built at class load.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.imaging.ImageSize;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

public class ShapeWatermarkItem extends WatermarkItem {


    static final
    long serialVersionUID = -1272833262766524150L;

    private static final String colorProperty;
    static {
        char[] ca = "-\220N\341\256".toCharArray();
        // Each character is XORed with a value that cycles over seven positions, and the result is
        // interned as the property name.
        for (int i = 0; i < ca.length; i++) { ca[i] ^= (char) (15 ^ ((i % 7 == 0 ? 65 : (i % 7 == 1 ? 240 : (i % 7 == 2 ? 45 : (i % 7 == 3 ? 129 : (i % 7 == 4 ? 211 : (i % 7 == 5 ? 194 : 152)))))))); } 
        String tmpFontProperty = new String(ca);
        colorProperty = tmpFontProperty.intern();
    }

    public
    ShapeWatermarkItem() {
        shape = 0;
        color = Color.white;
    }

    public ShapeWatermarkItem(ShapeWatermarkItem that) {
        super(that);
        this.shape = that.shape;
        this.color = that.color;
        copyState(that);
    }

    @Override
    public ShapeWatermarkItem clone() {
        return new ShapeWatermarkItem(this);
    }

    @Override
    protected
    boolean isSameAs(WatermarkItem that) {
        boolean value = super.isSameAs(that);
        // If that is not a ShapeWatermarkItem, the superclass result is returned unchanged.
        if (value && that instanceof ShapeWatermarkItem) {
            ShapeWatermarkItem shapeItem = (ShapeWatermarkItem) that;
            value = this.shape == shapeItem.shape && java.util.Objects.equals(this.color, shapeItem.color);
        }
        return value;
    }

    public
    void setColor(Color value) {
        // This is a reference comparison, so a distinct but equal Color still fires a change.
        if (this.color == value)
            return;
        this.color = value;
        firePropertyChange(colorProperty);
    }

    @Override
    public
    ImageSize getScaledSize() {
        ImageSize size = createDefaultSize();
        // With scale 0.5, the 100 by 100 default becomes 50 by 50.
        size.width *= getScale();
        size.height *= getScale();
        return size;
    }

    @Override
    public
    void setScaledSize(ImageSize value) {
        ImageSize size = createDefaultSize();
        // The scale is derived from the width alone; the height of value is never read.
        setScale(value.width / size.width);
    }

    @Override
    protected
    void paintContent(final Graphics2D g, final Dimension backgroundSize, final boolean onScreen) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        final Rectangle2D.Double itemRect = getBounds(backgroundSize);
        final int x = (int) Math.round(itemRect.x);
        final int y = (int) Math.round(itemRect.y);
        final int w = (int) Math.round(itemRect.width);
        final int h = (int) Math.round(itemRect.height);
        // Shape 0 fills an oval inside the rounded bounds; any other value paints nothing.
        switch (shape) {
            case 0: // oval
                g.fillOval(x, y, w, h);
                break;
            default:
                break;
        }
    }

    private
    ImageSize createDefaultSize() {
        // A new instance is returned on each call because getScaledSize modifies the result.
        return new ImageSize(100, 100);
    }

    private
    int shape;
    private
    Color color;
}

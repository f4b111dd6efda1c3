/*
 * Logo item that draws a picture held in a SerializableImage; its size is the picture's pixel size
 * times the item's scale. A new picture set through loadFrom or setImage keeps the item's current
 * width by adjusting the scale. paintContent stretches the picture onto the bounds the base class
 * computes, with bicubic interpolation and the item's opacity. Without a picture the item measures
 * as a square of the default size and paints nothing.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.Messages;
import com.talsalia.vmark.controls.wedit.WatermarkEdit;
import com.talsalia.vmark.imaging.ImageLoader;
import com.talsalia.vmark.imaging.ImageSize;
import com.talsalia.vmark.imaging.SerializableImage;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;

/**
 * A logo taken from a picture file; the picture travels with the item when it is saved.
 */
public class ImageWatermarkItem extends WatermarkItem {

    private static final long serialVersionUID = -4310263865542981097L;

    /**
     * Null until a picture is set; getScaledSize then falls back to the default square, and
     * paintContent draws nothing.
     */
    private SerializableImage image;

    public ImageWatermarkItem() {
        // A new logo asks for its longer side to be 0.4 of the shorter picture side when fitTo
        // sizes it.
        setRelativeSize(0.4);
    }

    public ImageWatermarkItem(ImageWatermarkItem other) {
        super(other);
        // The clone refers to the same SerializableImage object as the original.
        this.image = other.image;
        copyState(other);
    }

    @Override
    public ImageWatermarkItem clone() {
        return new ImageWatermarkItem(this);
    }

    @Override
    protected boolean isSameAs(WatermarkItem other) {
        // The cast runs only after super.isSameAs has checked that both objects have the same
        // class.
        return super.isSameAs(other) && java.util.Objects.equals(((ImageWatermarkItem) other).image, this.image);
    }

    public SerializableImage getImage() {
        return image;
    }

    /** Changes the picture, keeping the width of the item. */
    public void setImage(SerializableImage image) {
        // Passing the same object again does nothing and fires no event.
        if (this.image == image)
            return;
        ImageSize before = this.image != null ? getScaledSize() : null;
        this.image = image;
        // Keeps the old width: an old 200-pixel picture at scale 0.5 was 100 wide, so a new
        // 400-pixel picture gets scale 100 / 400 = 0.25. The scale is written directly, so only
        // the image event fires. With no previous picture, or a null or zero-width new one, the
        // scale stays as it was.
        if (before != null && image != null && image.getWidth() > 0)
            this.scale = before.width / image.getWidth();
        firePropertyChange("image");
    }

    /** Loads the picture of the logo from a file; false if it cannot be read. */
    public boolean loadFrom(String path) {
        try {
            // A null result (unreadable file), any exception or a linkage error leaves the current
            // picture unchanged and reports false.
            BufferedImage picture = ImageLoader.loadImage(path, false);
            if (picture == null)
                return false;
            setImage(new SerializableImage(picture));
            return true;
        } catch (Exception | LinkageError e) {
            return false;
        }
    }

    @Override
    public ImageSize getScaledSize() {
        if (image == null)
            return new ImageSize(defaultSize * getScale(), defaultSize * getScale());
        return new ImageSize(image.getWidth() * getScale(), image.getHeight() * getScale());
    }

    @Override
    public void setScaledSize(ImageSize size) {
        // Inverse of getScaledSize that reads only the width of size, so the item keeps the
        // picture's aspect ratio.
        double width = image != null ? image.getWidth() : defaultSize;
        setScale(size.width / width);
    }

    /** The logo chooser (another picture or an icon in its place), then the rows of every item. */
    @Override
    public void addControls(JComponent panel, WatermarkEdit editor) {
        JButton change = new JButton(Messages.get(MessageKey.ITEM_HUD_CHANGE_LOGO));
        change.addActionListener(e -> editor.changeLogo(change, this));
        // The button sits in the second column of its own row, above the shared rows the base
        // class adds.
        panel.add(change, new CC().skip(1).wrap());
        super.addControls(panel, editor);
    }

    @Override
    protected void paintContent(Graphics2D g, Dimension surface, boolean onScreen) {
        if (image == null || image.getImage() == null)
            return;
        BufferedImage picture = image.getImage();
        Rectangle2D.Double bounds = getBounds(surface);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // WatermarkItem.paint applies a group's opacity; this item applies its own here and skips
        // the composite when it is fully opaque.
        if (opacity < 255)
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
        // Maps picture pixels onto the bounds: a 400×200 picture in 100×50 bounds at (10, 20) is
        // scaled by 0.25 on each axis and moved to (10, 20).
        AffineTransform placement = AffineTransform.getTranslateInstance(bounds.x, bounds.y);
        placement.scale(bounds.width / picture.getWidth(), bounds.height / picture.getHeight());
        g.drawImage(picture, placement, null);
    }
}

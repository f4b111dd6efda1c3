/*
 * Loads the default logo picture lazily, once, from a resource beside this class, and returns the
 * same SerializableImage to every caller. A missing or unreadable resource, or any exception while
 * reading it, gives a 1×1 transparent picture instead, so the result is never null.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.imaging.SerializableImage;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Pictures the program ships for logo items.
 */
public final class ImageCatalog {

    /**
     * Set on the first call and never cleared, so later calls skip the resource, even when only
     * the fallback was stored.
     */
    private static SerializableImage defaultImage;

    private ImageCatalog() {
    }

    /** The logo a new picture item starts with (default-logo.png beside this class). */
    public static synchronized SerializableImage getDefaultImage() {
        if (defaultImage == null) {
            try (InputStream in = ImageCatalog.class.getResourceAsStream("default-logo.png")) {
                // ImageIO.read returns null when no reader recognises the data; that case also
                // falls back to the blank picture.
                BufferedImage picture = in != null ? ImageIO.read(in) : null;
                if (picture == null)
                    picture = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
                defaultImage = new SerializableImage(picture);
            } catch (Exception e) {
                ErrorLogger.log(e);
                defaultImage = new SerializableImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
            }
        }
        return defaultImage;
    }
}

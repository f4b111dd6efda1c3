/*
 * Base for the renderers that paint a watermark item. Subclasses supply layer count, painting,
 * preparation, disposal and cloning. renderPreview paints a white shape item through a renderer
 * into a square 32-bit image, inset by a margin read from UIManager. drawScaled is a helper for
 * subclasses: it undoes a render scale on the graphics context and applies the item's opacity
 * while drawing an image.
 */
package com.talsalia.vmark.watermark.items;

import com.dravevex.BitmapUtils;
import com.talsalia.vmark.Settings;
import com.talsalia.vmark.UiScale;
import com.talsalia.vmark.imaging.BufferedImages;
import com.talsalia.vmark.imaging.ImageSize;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.UIManager;

public abstract class WatermarkRenderer {
    public abstract int getLayerCount();

    public abstract void paint(Graphics2D g, WatermarkItem watermarkItem, Dimension surface, boolean onScreen);

    /**
     * By default the image size is the item's scaled size.
     */
    public ImageSize getImage(WatermarkItem watermarkItem) {
        return watermarkItem.getScaledSize();
    }


    public abstract void prepare();
    public abstract void dispose();
    @Override
    public abstract WatermarkRenderer clone();

    public BufferedImage renderPreview(int size) throws Exception {
        return renderPreview(this, size);
    }

    public static BufferedImage renderPreview(WatermarkRenderer renderer, int size) throws Exception {
        BufferedImage ret = BitmapUtils.createImage(size, size, 32);
        Graphics2D g2D = ret.createGraphics();

        ShapeWatermarkItem item = new ShapeWatermarkItem();
        item.setColor(Color.white);
        item.setFilter(renderer);
        // UIManager.getInt yields 0 when the key holds no Integer, so the item then fills the
        // square. For size 64 and margin 4, the item is 56 by 56.
        int margin = UIManager.getInt(marginKey);
        item.setScaledSize(new ImageSize(size - 2 * margin, size - 2 * margin));

        item.paint(g2D, new Dimension(size, size), false);

        // Only the graphics made here is disposed; the image is returned to the caller.
        g2D.dispose();
        return ret;


    }

    /**
     * Defaults to opaque; subclasses may report otherwise.
     */
    public boolean isTransparent() {
        return false;
    }

    /**
     * The image is taken to be drawn at scale times the target resolution. The scale set here
     * stays on g after return.
     */
    protected void drawScaled(Graphics2D g, WatermarkItem item, BufferedImage image, double scale, boolean highQuality) {
        if (highQuality && UiScale.enabled && Settings.hiDpiEnabled) {
            // With high quality and hi-DPI active, the UI factor is folded in. For scale 2 and
            // factor 1.5, g scales by 0.75.
            g.scale(UiScale.factor / scale, UiScale.factor / scale);
        } else {
            g.scale(1.0 / scale, 1.0 / scale);
        }
        // An exact 1.0 skips the composite change entirely.
        if (item.getOpacity() != 1.0f) {
            Composite composite = g.getComposite();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, item.getOpacity()));
            if (highQuality) {
                BufferedImages.drawScaled(g, image, 0, 0);
            } else {
                g.drawImage(image, 0, 0, null);
            }
            // Restores the previous composite so later drawing on g is not faded.
            g.setComposite(composite);
        } else if (highQuality) {
            BufferedImages.drawScaled(g, image, 0, 0);
        } else {
            g.drawImage(image, 0, 0, null);
        }
    }

    /**
     * UIManager key for the preview margin, built once at class load.
     */
    private static final String marginKey;

    static {
        // the key is stored obfuscated and decoded once here
        char[] chars = "\304\3764\3146\020\301\363\375$\3000\023\277\354\371 \316<\012".toCharArray();
        // Each char is XORed with a value picked by its position modulo 7.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 223;
                    break;
                case 1:
                    mask = 198;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 247;
                    break;
                case 4:
                    mask = 11;
                    break;
                case 5:
                    mask = 58;
                    break;
                default:
                    mask = 207;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (94 ^ mask));
        }
        marginKey = new String(chars).intern();
    }
}

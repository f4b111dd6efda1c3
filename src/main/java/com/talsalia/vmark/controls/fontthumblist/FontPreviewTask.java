/*
 * Renders a font's name in that font, as black text on a white bitmap sized to the layout's cell.
 * It then posts the bitmap, or the exception raised, to the callback on the Swing event thread.
 * The owning factory supplies the fallback font and whether to prefer it. A font that cannot
 * display its own name, or that fails a width check against a sample string, is drawn with the
 * fallback font instead.
 */
package com.talsalia.vmark.controls.fontthumblist;

import com.dravevex.BitmapUtils;
import com.talsalia.vmark.Settings;
import com.talsalia.vmark.UiScale;
import com.talsalia.vmark.controls.ResultCallback;
import com.talsalia.vmark.controls.ThumbGridLayout;
import com.talsalia.vmark.imaging.BufferedImages;
import com.talsalia.vmark.imaging.PriorityTask;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class FontPreviewTask implements PriorityTask {

    /**
     * Sample string whose rendered width is compared with that of "Abc" in run().
     */
    private static final String sampleText = decode("\205b(\360\256\217");
    final ResultCallback<FontDescriptor> callback;
    final FontThumbFactory owner;
    final FontDescriptor descriptor;
    final ThumbGridLayout layout;

    public FontPreviewTask(FontThumbFactory owner, FontDescriptor descriptor, ResultCallback<FontDescriptor> callback, ThumbGridLayout layout) {
        this.owner = owner;
        this.descriptor = descriptor;
        this.layout = layout;
        this.callback = callback;
    }

    @Override
    public int priority() {
        // Every preview task reports the same priority, 0.
        return 0;
    }

    @Override
    public void run() {
        String key = FontDescriptor.getLookupKey();
        try {

            int width = layout.getCellWidth();
            int height = layout.getCellHeight();
            // Scaling applies only when UI scaling is enabled and the setting asks for scaled
            // thumbnails. The product is truncated, so a 125-pixel cell at factor 1.25 becomes
            // 156.
            if (UiScale.enabled && Settings.scaleThumbnails) {
                width = (int) (width * UiScale.factor);
                height = (int) (height * UiScale.factor);
            }

            BufferedImage bufferedImage = BitmapUtils.createImage(
                    width, height, 24);

            String text = descriptor.getName();
            Font usedFont = null;
            Graphics2D g2 = bufferedImage.createGraphics();
            try {
                g2.setRenderingHint(
                        RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON
                );
                g2.setBackground(Color.white);
                // Clearing with the white background fills the whole image before black text is
                // drawn.
                g2.clearRect(0, 0, width, height);
                g2.setColor(Color.black);

                boolean fallback = false;

                // Folder entries never take the preferred fallback font in this step.
                if (FontThumbFactory.isPreferFallback(owner)) {
                    if (!(descriptor instanceof FolderFontDescriptor)) {
                        usedFont = FontThumbFactory.getFallbackFont(owner);
                        fallback = true;
                    }
                }
                if (!fallback || key != null) {
                    usedFont = descriptor.getRegularFont();

                    // canDisplayUpTo returns -1 when every character of the name can be shown, and
                    // otherwise the index of the first one that cannot. Any non-negative result
                    // therefore switches to the fallback font.
                    if (usedFont.canDisplayUpTo(text) >= 0) {
                        usedFont = FontThumbFactory.getFallbackFont(owner);
                    }
                }

                Dimension original = BufferedImages.measureText(usedFont, "Abc");
                Dimension sample = BufferedImages.measureText(usedFont, sampleText);

                // If "Abc" has zero width, or the sample is less than 1.5 times as wide as "Abc",
                // the descriptor is disabled and the fallback font is used. With "Abc" 30 pixels
                // wide, the sample must reach 45.
                if (original.width == 0 || sample.width < original.width * 1.5) {
                    descriptor.disable();
                    usedFont = FontThumbFactory.getFallbackFont(owner);
                }

                Rectangle viewport = new Rectangle(0, 0, width, height);
                BufferedImages.drawText(g2, usedFont, viewport, text);


            } finally {
                // Disposed in finally so the graphics context is released even when measuring or
                // drawing throws.
                g2.dispose();
            }

            // invokeLater delivers the result on the Swing event thread, the same thread
            // reportError uses for failures.
            SwingUtilities.invokeLater(() -> callback.onResult(descriptor, bufferedImage, null));

        } catch (Exception e) {
            // Any exception while sizing, creating or drawing the bitmap reaches the callback
            // instead of an image.
            reportError(e);
        }
    }

    private void reportError(final Exception e) {
        // The callback receives a null image together with the exception.
        SwingUtilities.invokeLater(() -> callback.onResult(descriptor, null, e));
    }

    // Restores an obfuscated string constant; the first character is always processed.
    private static String decode(String encoded) {
        // Each character is XORed with 81 combined with one of seven values, chosen by its
        // position modulo 7.
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 149;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 249;
                    break;
                case 4:
                    key = 134;
                    break;
                case 5:
                    key = 164;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (81 ^ key));
            i++;
        } while (i < chars.length);
        // intern() returns the pooled canonical instance of the result.
        return new String(chars).intern();
    }
}

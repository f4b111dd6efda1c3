/*
 * Paints one font thumbnail cell through hooks overridden from CirclePainter: no border, a
 * rectangular ring whose fill and outline follow the selection state and the model's progress, and
 * the scaled preview image. A license badge is drawn over the image's upper-right corner. The
 * badge's presence, text and colour come from FontLicense, keyed by the descriptor's edition.
 */
package com.talsalia.vmark.controls.fontthumblist;

import com.talsalia.vmark.FontLicense;
import com.talsalia.vmark.UiScale;
import com.talsalia.vmark.controls.CirclePainter;
import com.talsalia.vmark.controls.ImageModel;
import com.talsalia.vmark.imaging.BufferedImages;
import com.talsalia.vmark.imaging.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class FontCellRenderer extends CirclePainter {

    /**
     * Left empty, so this renderer draws no border around font cells.
     */
    @Override
    protected void paintBorder(Graphics2D g2, ImageModel<?> imageModel, int w, int h) {

    }

    @Override
    protected void paintRing(Graphics2D g2, ImageModel<?> imageModel, int w, int h, boolean selected) {
        String key = FontDescriptor.getLookupKey();
        float progress = imageModel.getProgress();
        // An unselected cell whose progress is exactly zero gets no ring at all.
        if (selected || progress != 0) {

            // Offsetting by half the stroke width and shrinking by a full stroke keeps the centred
            // stroke inside the cell. With strokeWidth 4 and w 100, the rectangle starts at 2 and
            // is 96 wide.
            int ringX = strokeWidth / 2;
            int ringY = strokeWidth / 2;
            int scaledW = w - strokeWidth;
            int scaledH = h - strokeWidth;

            // The fill is drawn only for selected cells or negative progress. The progress is
            // negated before scaling the alpha, so -0.5 becomes 0.5.
            if (selected || progress < 0) {
                if (selected) {
                    g2.setColor(fillColor);
                    if (key != null) {
                        g2.setColor(ColorUtils.scaleAlpha(fillColor, -progress));
                    }
                } else {
                    g2.setColor(ColorUtils.scaleAlpha(fillColor, -progress));
                }
                g2.fillRect(ringX, ringY, scaledW, scaledH);
            }
            if (selected || progress < 0) {
                g2.setColor(strokeColor);
                if (key != null) {
                    g2.setColor(ColorUtils.scaleAlpha(strokeColor, progress));
                }
            } else {
                // For non-negative progress on an unselected cell, the outline alpha is scaled by
                // the progress itself.
                g2.setColor(ColorUtils.scaleAlpha(strokeColor, progress));
            }
            g2.setStroke(new BasicStroke(strokeWidth));
            g2.drawRect(ringX, ringY, scaledW, scaledH);
        }
    }

    @Override
    protected void paintImage(Graphics2D g2, ImageModel<?> imageModel, int w, int h) {

        // The image is requested at the cell width and stretched to w by h. While no image is
        // ready, only the badge is painted.
        BufferedImage image = imageModel.getScaledImage(w);
        if (image != null) {
            g2.drawImage(image, 0, 0, w, h, null);
        }


        // The model value is cast to FontDescriptor, so any other value type throws
        // ClassCastException here.
        FontDescriptor descriptor = (FontDescriptor) imageModel.getValue();

        int edition = descriptor.edition;
        if (FontLicense.hasBadge(edition)) {

            String licenseCode = FontLicense.getBadgeText(edition);
            // A missing or empty badge text ends painting without a badge.
            if (licenseCode == null || licenseCode.length() == 0) return;

            Font font = g2.getFont();
            font = font.deriveFont(UiScale.scale(10.0f));
            g2.setFont(font);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            Dimension textSize = BufferedImages.measureText(g2, licenseCode);

            g2.setColor(FontLicense.getBadgeColor(edition));
            // The box is the text size plus 10 pixels, placed 4 pixels from the right edge and 1
            // from the top, and the text starts 5 pixels inside it. For 30-pixel-wide text in a
            // 100-wide cell, the box spans x 56 to 96 and the text starts at 61.
            g2.fillRect(w - textSize.width - 14, 1, textSize.width + 10, textSize.height + 10);

            g2.setColor(Color.black);
            BufferedImages.drawText(g2, w - textSize.width - 9, 5, licenseCode);
        }


    }
}

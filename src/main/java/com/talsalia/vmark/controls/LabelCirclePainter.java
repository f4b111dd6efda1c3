/*
 * Paints circular cells for watermark templates with a dark gray border, then adds a coloured text
 * badge in the top-right corner for license types that FontLicense says have one. Each cell's
 * model value must be a WatermarkTemplate.
 */
package com.talsalia.vmark.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

import com.talsalia.vmark.FontLicense;
import com.talsalia.vmark.imaging.BufferedImages;
import com.talsalia.vmark.watermark.WatermarkTemplate;

public class LabelCirclePainter extends CirclePainter
{
    public LabelCirclePainter() {
        this.borderColor = new Color(0x555555);
    }
    
    @Override
    public void paint(final Graphics2D graphics2D, final ImageModel<?> imageModel, final int width, final int height, final boolean selected) {
        super.paint(graphics2D, imageModel, width, height, selected);
        // A model whose value is not a WatermarkTemplate makes this cast throw ClassCastException.
        final int licenseType = ((WatermarkTemplate)imageModel.getValue()).licenseType;
        if (FontLicense.hasBadge(licenseType)) {
            final String label = FontLicense.getBadgeText(licenseType);
            // A license that reports a badge but has no text gets no badge.
            if (label == null || label.length() == 0) {
                return;
            }
            final Dimension size = BufferedImages.measureText(graphics2D, label);
            graphics2D.setColor(FontLicense.getBadgeColor(licenseType));
            // Right-aligned with 5 px padding around the text. Example: cell width 100 and text
            // width 30 give a 40 px box from x 56, ending 4 px before the right edge, with the
            // text at x 61.
            graphics2D.fillRect(width - size.width - 14, 1, size.width + 10, size.height + 10);
            graphics2D.setColor(Color.black);
            BufferedImages.drawText(graphics2D, width - size.width - 9, 5, label);
        }
    }
}

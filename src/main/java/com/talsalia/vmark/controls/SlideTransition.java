package com.talsalia.vmark.controls;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * A card transition: the old card slides out to the left while the new one slides in from the right.
 */
public class SlideTransition extends RectPainter
{
    public SlideTransition() {
        super();
    }

    @Override
    public void paint(Graphics2D graphics, Rectangle bounds, BufferedImage from, BufferedImage to, float progress) {
        int offset = Math.round(bounds.width * progress);
        drawImage(graphics, from, new Rectangle(bounds.x - offset, bounds.y, bounds.width, bounds.height));
        drawImage(graphics, to, new Rectangle(bounds.x + bounds.width - offset, bounds.y, bounds.width, bounds.height));
    }
}

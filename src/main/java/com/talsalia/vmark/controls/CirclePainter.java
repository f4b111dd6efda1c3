/*
 * Draws one thumbnail cell as a circle, in layers: a placeholder while no scaled image exists, the
 * image clipped to an ellipse that grows with the model's fadeAlpha, a border once the fade is
 * complete, and a ring for selection or progress. Colours and stroke width come from UIManager
 * when the painter is built. The first paint of a ready image starts a short Animator whose target
 * is a RepaintAction. The static initializer fills the string table that the UIManager keys and
 * the watermark lookup rely on.
 */
package com.talsalia.vmark.controls;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

import org.jdesktop.core.animation.timing.Animator;

import com.talsalia.vmark.MainWindowBase;
import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.UiScale;
import com.talsalia.vmark.imaging.BufferedImages;
import com.talsalia.vmark.imaging.ColorUtils;

public class CirclePainter
{
    /**
     * Shared by all painters and loaded once in the static initializer; paintPlaceholder checks it
     * for null before drawing it.
     */
    private static final BufferedImage watermarkImage;
    protected final Color strokeColor;
    protected final int strokeWidth;
    protected final Color fillColor;
    protected final Color textColor;
    /**
     * Not final, so subclasses can replace the UIManager border colour after the superclass
     * constructor has run.
     */
    protected Color borderColor;
    /**
     * Filled by the static initializer; the entries make up the UIManager keys read in the
     * constructor and the two arguments of the watermark image load.
     */
    private static final String[] strings;
    
    public CirclePainter()
    {
        // Values are read once here, so later UIManager changes do not reach an existing painter;
        // UIManager.getColor gives null and getInt gives 0 for missing keys.
        this.strokeColor = UIManager.getColor(CirclePainter.strings[7] + CirclePainter.strings[0]);
        this.strokeWidth = UIManager.getInt(CirclePainter.strings[7] + CirclePainter.strings[1]);
        this.fillColor = UIManager.getColor(CirclePainter.strings[7] + CirclePainter.strings[5]);
        this.textColor = UIManager.getColor(CirclePainter.strings[6]);
        this.borderColor = UIManager.getColor(CirclePainter.strings[7] + CirclePainter.strings[2]);
    }
    
    /**
     * Later layers draw over earlier ones, so the ring and border always sit on top of the image
     * or placeholder.
     */
    public void paint(final Graphics2D graphics2D, final ImageModel<?> imageModel, final int width, final int height, final boolean selected) {
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        graphics2D.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        this.paintPlaceholder(graphics2D, imageModel, width, height);
        this.paintImage(graphics2D, imageModel, width, height);
        this.paintBorder(graphics2D, imageModel, width, height);
        this.paintRing(graphics2D, imageModel, width, height, selected);
    }
    
    private void paintPlaceholder(final Graphics2D graphics2D, final ImageModel<?> imageModel, final int width, final int height) {
        final Notifier[] checkpoint = VirtualScrollPanel.getCheckpoint();
        // A placeholder is drawn only while the model has no scaled image for this width: a large
        // "?" if loading failed, and the watermark if loading is still in progress.
        if (imageModel.getScaledImage(width) == null) {
            if (imageModel.isFailed()) {
                graphics2D.setFont(graphics2D.getFont().deriveFont(UiScale.scale(40.0f)));
                graphics2D.setColor(this.textColor);
                BufferedImages.drawText(graphics2D, new Rectangle(0, 0, width, height), "?");
                if (checkpoint == null) {
                    return;
                }
            }
            if (imageModel.isLoading() && CirclePainter.watermarkImage != null) {
                BufferedImages.drawScaled(graphics2D, CirclePainter.watermarkImage, new Rectangle(0, 0, width, height));
            }
        }
    }
    
    protected void paintImage(final Graphics2D graphics2D, final ImageModel<?> imageModel, final int width, final int height) {
        final Notifier[] checkpoint = VirtualScrollPanel.getCheckpoint();
        final BufferedImage bufferedImage = imageModel.getScaledImage(width);
        if (bufferedImage == null) {
            return;
        }
        // The pendingAnimation check makes sure the 200 ms fade animator is created and started
        // only once per model, on the first paint that finds an image while fadeAlpha is still 0.
        if (imageModel.fadeAlpha == 0.0f && imageModel.pendingAnimation == null) {
            imageModel.pendingAnimation = new Animator.Builder().setDuration(200L, TimeUnit.MILLISECONDS).setStartDirection(Animator.Direction.FORWARD).setRepeatCount(1L).addTarget(new RepaintAction(this, imageModel)).build();
            imageModel.pendingAnimation.start();
        }
        // The ellipse grows with fadeAlpha and leaves a 2 px margin on each side. Example: width
        // 100 gives diameter 46 at alpha 0.5 and 96 at alpha 1.
        final float diameterX = imageModel.fadeAlpha * width - 4.0f;
        final float diameterY = imageModel.fadeAlpha * height - 4.0f;
        // At alpha 0 the diameter is negative, so nothing is drawn until the ellipse is more than
        // 1 px across.
        if (diameterX <= 1.0f) {
            return;
        }
        if (diameterY <= 1.0f) {
            return;
        }
        // Centered in the cell, then raised by 1 px.
        final Ellipse2D.Double ellipse = new Ellipse2D.Double((width - diameterX) / 2.0f, (height - diameterY) / 2.0f - 1.0f, diameterX, diameterY);
        final Shape clip = graphics2D.getClip();
        final Area area = new Area(ellipse);
        // Intersecting with the current clip keeps any edge clip set by the list UI while limiting
        // drawing to the ellipse.
        area.intersect(new Area(clip));
        graphics2D.setClip(area);
        // An image whose width equals the cell is drawn pixel for pixel, and one exactly
        // UiScale.factor times wider goes through BufferedImages.drawScaled. For example, a factor
        // of 2 and a 100 px cell match a 200 px image. Any other size is scaled into the cell
        // while painting.
        if (bufferedImage.getWidth() == width) {
            graphics2D.drawImage(bufferedImage, 0, 0, null);
            if (checkpoint == null) {
                // The clip is restored so the border and ring that follow are not confined to the
                // ellipse.
                graphics2D.setClip(clip);
                return;
            }
        }
        if (bufferedImage.getWidth() == width * UiScale.factor) {
            BufferedImages.drawScaled(graphics2D, bufferedImage, 0, 0);
            if (checkpoint == null) {
                graphics2D.setClip(clip);
                return;
            }
        }
        graphics2D.drawImage(bufferedImage, 0, 0, width, height, null);
        // in debug mode, images scaled while painting get a red tint
        if (MainWindowBase.debug) {
            graphics2D.setColor(new Color(0x33FF0000, true));
            graphics2D.fillRect(0, 0, width, height);
        }
        // Restores the cell clip after the scaled draw, as in the earlier branches.
        graphics2D.setClip(clip);
    }
    
    protected void paintBorder(final Graphics2D graphics2D, final ImageModel<?> imageModel, final int width, final int height) {
        // The border appears only once the fade has reached exactly 1 and an image exists at this
        // width.
        if (imageModel.fadeAlpha != 1.0f) {
            return;
        }
        if (imageModel.getScaledImage(width) == null) {
            return;
        }
        final int strokeWidthFor = this.strokeWidthFor(width, height);
        graphics2D.setColor(this.borderColor);
        graphics2D.setStroke(new BasicStroke(strokeWidthFor));
        // Insetting by half the stroke keeps the line inside the cell. Example: stroke 4 in a 100
        // px cell gives an oval at 2,2 of size 96.
        final int offset = strokeWidthFor / 2;
        graphics2D.drawOval(offset, offset, width - strokeWidthFor, height - strokeWidthFor);
    }
    
    /**
     * Not drawn for an unselected cell with zero progress. A selected cell or negative progress
     * gets a filled disc, and negative progress scales the fill's alpha by -progress. The outline
     * is then stroked; for an unselected cell with positive progress its alpha is scaled by the
     * progress, for example to a quarter at 0.25.
     */
    protected void paintRing(final Graphics2D graphics2D, final ImageModel<?> imageModel, final int width, final int height, final boolean selected) {
        final float progress = imageModel.getProgress();
        final Notifier[] checkpoint = VirtualScrollPanel.getCheckpoint();
        if (!selected && progress == 0.0f) {
            return;
        }
        final int strokeWidthFor = this.strokeWidthFor(width, height);
        final int x = strokeWidthFor / 2;
        final int y = strokeWidthFor / 2;
        final int ovalWidth = width - strokeWidthFor;
        final int ovalHeight = height - strokeWidthFor;
        if (selected || progress < 0.0f) {
            if (selected) {
                graphics2D.setColor(this.fillColor);
                if (checkpoint != null) {
                    graphics2D.setColor(ColorUtils.scaleAlpha(this.fillColor, -progress));
                }
            }
            else {
                graphics2D.setColor(ColorUtils.scaleAlpha(this.fillColor, -progress));
            }
            graphics2D.fillOval(x, y, ovalWidth, ovalHeight);
        }
        if (selected || progress < 0.0f) {
            graphics2D.setColor(this.strokeColor);
            if (checkpoint != null) {
                graphics2D.setColor(ColorUtils.scaleAlpha(this.strokeColor, progress));
            }
        }
        else {
            graphics2D.setColor(ColorUtils.scaleAlpha(this.strokeColor, progress));
        }
        graphics2D.setStroke(new BasicStroke(strokeWidthFor));
        graphics2D.drawOval(x, y, ovalWidth, ovalHeight);
    }
    
    // small cells get half the stroke width
    private int strokeWidthFor(final int width, final int height) {
        // Example: a stroke of 6 in a 50 px cell (at most the scaled 60) becomes 3; integer
        // division turns 5 into 2.
        int strokeWidth = this.strokeWidth;
        if (width <= UiScale.scale(60) || height <= UiScale.scale(60)) {
            strokeWidth /= 2;
        }
        return strokeWidth;
    }
    
    static {
        // Each chunk of the data string is read and every character is XORed with the key combined
        // with a mask that repeats every seven positions. The character after a chunk gives the
        // next chunk's length. The second data block is processed the same way after the first. At
        // most eight strings fit the array.
        final String[] decoded = new String[8];
        int count = 0;
        String data = "O;N\263\261\363\224R \011O;N\263\245\365\234I:\013_=R\260\227\356\273R>O\246\013Q=A\260\233\362\237\023\"N\263\006T?A\263\227\357\014M E\247\201\371\234~=L\273\200\032i:U\271\220\320\221N&\016\262\223\365\224X6f\273\200\371\237O=U\272\226";
        int length = data.length();
        int chunk = 9;
        int pos = -1;
        int key = 136;
        boolean second = false;
        while (true) {
            // Steps past the length character, or from -1 to 0 for the first chunk.
            pos++;
            final char[] chars = data.substring(pos, pos + chunk).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: {
                        mask = 181;
                        break;
                    }
                    case 1: {
                        mask = 218;
                        break;
                    }
                    case 2: {
                        mask = 168;
                        break;
                    }
                    case 3: {
                        mask = 92;
                        break;
                    }
                    case 4: {
                        mask = 122;
                        break;
                    }
                    case 5: {
                        mask = 20;
                        break;
                    }
                    default: {
                        mask = 112;
                        break;
                    }
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunk) < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if (second) {
                break;
            }
            // the second block of strings uses its own key
            data = "}.A\255\204\304\205Z2\032";
            length = data.length();
            chunk = 10;
            pos = -1;
            key = 156;
            second = true;
        }
        strings = decoded;
        // Runs only after strings is assigned, because both arguments come from that table; a null
        // result disables the loading watermark.
        watermarkImage = BufferedImages.loadImage(CirclePainter.strings[4], CirclePainter.strings[3]);
    }
}

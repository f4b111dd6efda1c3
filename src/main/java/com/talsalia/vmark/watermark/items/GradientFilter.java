/*
 * Recolors a watermark item with a linear two-color gradient while keeping the item's own
 * transparency, and caches the result as an offscreen image. paint renders the item at the current
 * device scale into that image, builds a 257-entry color table running from the start color to the
 * end color, then replaces each pixel's RGB with the table entry for its column or row, leaving
 * its alpha as rendered. The cached image is reused while isValid holds and the scale stays within
 * 0.001 of renderScale. prepare drops the image, while dispose only marks it stale. The colors and
 * the direction are saved and restored through Externalizable, behind a leading version number.
 */
package com.talsalia.vmark.watermark.items;

import com.dravevex.BitmapUtils;
import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.Settings;
import com.talsalia.vmark.UiScale;
import com.talsalia.vmark.imaging.GeometryUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Applies a horizontal/vertical gradient to the colors of an item, keeping its alpha.
 */
public class GradientFilter extends WatermarkRenderer implements Externalizable {

    /**
     * Gradient endpoints; horizontal picks column-based shading, otherwise row-based.
     */
    private Color startColor, endColor;
    private boolean horizontal;

    /**
     * Offscreen ARGB copy of the recolored item, sized to the item bounds times renderScale,
     * reused across paints while valid.
     */
    private BufferedImage intermediateImage;
    private boolean isValid = false;
    /**
     * Scale the cached image was rendered at; paint compares it with the new scale to decide
     * whether to re-render.
     */
    private double renderScale;

    //to distinguish between versions
    static final long serialVersionUID = -9221320425524026891L;

    /**
     * Five entries: indexes 0, 1, 3 and 4 build the undersized-image log text, and index 2
     * prefixes the unknown-version error.
     */
    private static final String[] MESSAGES;

    // decodes the message table
    static {
        // Fills the table in two passes over two packed strings: each chunk's chars are XORed with
        // seed ^ a key cycling over seven values, interned, and the char that follows the chunk
        // gives the next chunk's length; the second pass runs once with its own seed and then ends
        // the loop.
        String[] decoded = new String[5];
        int count = 0;
        String packed = "\006\231\031?_\327k5\313\0322B\337d1\313\021(\026\327h1\237\001`\026\324d\"\237\027)\026\007m\313\0132L\327%";
        int packedLength = packed
                .length();
        int chunkLength = '!';
        int pos = -1;
        int seed = 58;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 123;
                        break;
                    case 1:
                        key = 209;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 97;
                        break;
                    case 4:
                        key = 12;
                        break;
                    case 5:
                        key = 136;
                        break;
                    default:
                        key = 63;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ key));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "\000\261'\001m\361_U\251)\035q\357^\033\377\011Y\377.\000w\350U\006\377\010Y\377?\014c\352TU";
            packedLength = packed
                    .length();
            chunkLength = '\u0010';
            pos = -1;
            seed = 14;
            lastPart = true;
        }
        MESSAGES = decoded;
    }

    /**
     * Externalizable needs a public no-arg constructor; readExternal then overwrites these
     * blue-to-cyan vertical defaults.
     */
    public GradientFilter() {
        this(Color.BLUE, Color.CYAN, false);
    }

    public GradientFilter(Color startColor, Color endColor, boolean horizontal) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.horizontal = horizontal;
    }

    @Override
    public int getLayerCount() {
        return 1;
    }

    @Override
    public void paint(Graphics2D g, final WatermarkItem item, Dimension zoneSize, boolean onScreen) {
        
		Rectangle2D.Double coordinates = item.getBounds(zoneSize);
		
        //generate colored watermark around origin
        AffineTransform t = g.getTransform();
        
        // Read once per paint; the pixel and colormap loops below stop early whenever it is
        // nonzero.
        int guardFlag = WatermarkItem.getPaintFlag();
        // The target transform's scale, so the cache is built at device resolution rather than
        // item units.
        double currentScale = GeometryUtils.scaleFactor(t);
        double scaledNewWidth = coordinates.getWidth() * currentScale;
        double scaledNewHeight = coordinates.getHeight() * currentScale;

        double newScale = currentScale;
        // With UI scaling on and high quality set, the image gets extra pixels; newScale carries
        // the same factor so rendering and drawing agree.
        if (UiScale.enabled && Settings.highQuality) {
            scaledNewWidth *= UiScale.factor;
            scaledNewHeight *= UiScale.factor;
            newScale *= UiScale.factor;
        }

        // Empty or negative bounds draw nothing and leave the cache as it was.
        if (scaledNewWidth <= 0 || scaledNewHeight <= 0) {
            return;
        }
        // A scale change under 0.001 reuses the cached image, so minor rounding between frames
        // does not force a re-render.
        if (!isValid || Math.abs(newScale - renderScale) >= 0.001) {
			//(re)create the colored image
            int newWidth = (int) Math.ceil(scaledNewWidth);
            int newHeight = (int) Math.ceil(scaledNewHeight);

            // Reallocates only when the pixel size changes; otherwise the old buffer is cleared
            // and repainted in place.
            if (intermediateImage == null || intermediateImage.getWidth() != newWidth || intermediateImage.getHeight() != newHeight) {
                if( intermediateImage != null ) {
                    intermediateImage.flush();
                }

                if( (newWidth > 0) && (newHeight > 0) ) {
                    intermediateImage = BitmapUtils.createImage( newWidth,
                                                                 newHeight,
                                                                 32 );
                } else {
                    // Logs the UI factor, zone size, bounds and scale against the item's
                    // description, then skips drawing.
                    ErrorLogger.log( MESSAGES[0].concat( String.valueOf( UiScale.factor ) ).concat(MESSAGES[1]).concat(String.valueOf(zoneSize)).concat(MESSAGES[3]).concat(String.valueOf(coordinates)).concat(MESSAGES[4]).concat(String.valueOf(newScale)),
                                     item.getDescription() );
                    return;
                }
            }

            // Writes go straight into the raster's int array; markDirty follows each pass so the
            // image is not shown stale.
            DataBufferInt data = (DataBufferInt) intermediateImage.getRaster().getDataBuffer();
            int[] imagePixels = BitmapUtils.stealIntData(data);

            {   //fill the image with transparency
                int clearIndex = 0;
                while( true ) {
                    if( clearIndex >= imagePixels.length ) {
                        BitmapUtils.markDirty(data);
                        break;
                    }
                    imagePixels[ clearIndex ] = 0x0;
                    clearIndex++;
                    if (guardFlag != 0) {
                        break;
                    }
                }
            }
            //paint the watermark into the image
            {
                Graphics2D gg = intermediateImage.createGraphics();

                // Set before rendering so drawScaled below receives the scale the pixels were made
                // at.
                renderScale = newScale;
                AffineTransform ti = AffineTransform.getScaleInstance(renderScale, renderScale);
                // Shifts the item's top-left corner to the image origin, matching the translate
                // applied to g before drawing.
                ti.translate(-coordinates.x, -coordinates.y);
                gg.setTransform(ti);

                //paint the item at this size
                int origOpacity = item.opacity;
                // Forced to full opacity so the image alpha is the item's shape coverage alone;
                // the saved value is restored right after.
                item.opacity = 255;
                item.render(gg, zoneSize, true);
                item.opacity = origOpacity;
                gg.dispose();
            }

            //prepare a colormap to substitute colors
            int[] colormap = new int[257];
            int c1 = startColor.getRGB();
            int c2 = endColor.getRGB();
            int a1 = (c1 >> 24) & 0xFF;
            int r1 = (c1 >> 16) & 0xFF;
            int g1 = (c1 >> 8) & 0xFF;
            int b1 = (c1 >> 0) & 0xFF;

            // Signed per-channel differences, so a channel may fall from start to end as well as
            // rise.
            int da = ((c2 >> 24) & 0xFF) - a1;
            int dr = ((c2 >> 16) & 0xFF) - r1;
            int dg = ((c2 >> 8) & 0xFF) - g1;
            int db = ((c2 >> 0) & 0xFF) - b1;

            // Fills entries 0 to 256 with position dm/256; e.g. entry 128 with red 0 to 255 gives
            // 0 + 255*0.5 = 127.5, truncated to 127.
            int dm = 0;
            while( true ) {
                if( dm > 256 ) {
                    // dm is reused as the image width for the pixel-index math below.
                    dm = intermediateImage.getWidth();
                    break;
                }
				//fill the colormap with correct colors
				float position = ( dm/256.0f );
				colormap[ dm ] = (int)( a1 + da * position ) << 24
							   | (int)( r1 + dr * position ) << 16
							   | (int)( g1 + dg * position ) << 8
							   | (int)( b1 + db * position );
				dm++;
				if ( guardFlag != 0 ) {
					break;
				}
            }

            //replace the colors of the image by the colormap, keeping alpha
	    {
		int startPos = 0;
		while( true ) {
		    if( startPos >= imagePixels.length ) {
		        BitmapUtils.markDirty(data);
		        break;
		    }
		    int pixel = imagePixels[ startPos ];
		    if (guardFlag != 0) {
		        break;
		    }
    	    int index;
            if( horizontal ) {
                // Column x maps to x*256/width; e.g. width 200, column 100 gives 128, the midpoint
                // color, and the index stays below 256.
                index = ( ( startPos % dm ) * ( 0x100 ) / dm );
            } else {
                // Row y is startPos/width, mapped to y*256/height; e.g. height 50, row 25 gives
                // 128.
                index = ( ( startPos / dm ) * ( 256 ) / intermediateImage.getHeight() );
            }
			// Takes RGB from the colormap and alpha from the rendered pixel, so the gradient's own
			// alpha is dropped.
			imagePixels[ startPos ] = colormap [ index ] & 0x00FFFFFF | pixel & 0xFF000000;
			startPos++;
		}
		// Marked valid only after every pixel is recolored, so a skipped pass leaves the cache to
		// be rebuilt.
		isValid = true;
	    }
        }
        //paint the resulting image to the target graphics
        g.translate(coordinates.getX(), coordinates.getY());
        // Draws the recolored image from the item origin, passing renderScale so image pixels can
        // be mapped back to item units.
        drawScaled(g, item, intermediateImage, renderScale, onScreen);
    }

    @Override
    public void prepare() {
        // Flushing releases the image's cached resources; the next paint then allocates a new one.
        if (intermediateImage != null) {
            intermediateImage.flush();
            intermediateImage = null;
        }
        isValid = false;
    }

    @Override
    public void dispose() {
        // Keeps the image buffer for reuse, but the next paint repaints it.
        isValid = false;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only colors and direction; cached image state plays no part.
        if (obj instanceof GradientFilter) {
            GradientFilter t = (GradientFilter) obj;
            return t.startColor.equals(startColor)
                    && t.endColor.equals(endColor)
                    && t.horizontal == horizontal;
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public WatermarkRenderer clone() {
        // The new instance starts with no cached image, so it renders on its first paint.
        return new GradientFilter(startColor, endColor, horizontal);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Version tag read by readExternal; the colors follow as ARGB ints, then the direction
        // flag.
        out.writeInt(1);
        out.writeInt(startColor.getRGB());
        out.writeInt(endColor.getRGB());
        out.writeBoolean(horizontal);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {

		int guardFlag = WatermarkItem.getReadFlag();
		final int version = in.readInt();

        switch (version) {
            case 1:
                // The true flag keeps the stored alpha byte instead of forcing the color opaque.
                startColor = new Color(in.readInt(), true);
                endColor = new Color(in.readInt(), true);
                horizontal = in.readBoolean();
				if (guardFlag != 0)
					return;
				break;

            default:
                // Any version other than 1 stops deserialization with a message naming the version
                // read.
                throw new RuntimeException(MESSAGES[2].concat(String.valueOf(version)));
        }
    }
}

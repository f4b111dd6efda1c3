/*
 * Paints a filled rectangle around a watermark item's bounds, with rounded corners when
 * borderRadius is positive, grown on every side by a padding that is a fraction of the item's
 * smaller side. The fill colour's alpha is scaled by the item's opacity at paint time. getImage
 * reports the item's scaled size grown by the same padding rule. The three settings are the
 * class's only state and are written and read as a versioned record.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.imaging.ColorUtils;
import com.talsalia.vmark.imaging.ImageSize;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/** Draws a translucent, optionally rounded background behind a watermark item. */
public class BackgroundFilter extends WatermarkRenderer implements Externalizable {
	private Color color;
	private double padding, borderRadius;
	static final long serialVersionUID = 8018697435989434652L;

	public BackgroundFilter() {
		this(0.3, 0.1, new Color(0x88ffffff, true));
	}
	public BackgroundFilter(double padding, double borderRadius, Color color) {
		this.padding = padding;
		this.borderRadius = borderRadius;
		this.color = color;
	}

	@Override public int getLayerCount() { return 0; }
	@Override public void paint(Graphics2D g, WatermarkItem watermark, Dimension imageSize, boolean onScreen) {
		Rectangle2D.Double bounds = watermark.getBounds(imageSize);
		// Padding is a fraction of the smaller side: bounds of 200 by 100 with padding 0.3 give 30
		// pixels, so the fill is 260 by 160 and starts 30 pixels up and left of the item.
		double padPixels = Math.min(bounds.width, bounds.height)*padding;

		int width = (int)Math.round(bounds.width + 2*padPixels);
		int height = (int)Math.round(bounds.height + 2*padPixels);
		int x = (int)Math.round(bounds.x - padPixels), y = (int)Math.round(bounds.y - padPixels);
		{
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Item opacity runs 0 to 1 and is passed to scaleAlpha as the factor.
			g.setColor(ColorUtils.scaleAlpha(color, watermark.getOpacity()));
			if(this.borderRadius > 0) {
				// Corner diameter uses the unpadded smaller side, so the default 0.1 on a
				// 100-pixel side gives 10.
				int diameter = (int)Math.round(borderRadius*Math.min(bounds.width, bounds.height));
				g.fillRoundRect(x, y, width, height, diameter, diameter);
			} else g.fillRect(x, y, width, height);
		}
	}
	@Override public ImageSize getImage(WatermarkItem item) {
		ImageSize size = item.getScaledSize();
		double pad = Math.min(size.width, size.height)*this.padding;
		// Uses the same padding rule as paint, but applied to the item's scaled size instead of
		// its bounds on the image.
		return new ImageSize(size.width+2*pad, size.height+2*pad);
	}

	@Override public void prepare() {}
	@Override public void dispose() {}

	@Override public boolean equals(Object object) {
		if(object instanceof BackgroundFilter) {
			BackgroundFilter other = (BackgroundFilter)object;
			// Doubles match within 1e-3, while Color.equals compares the packed ARGB value, so
			// alpha must match too.
			return color.equals(other.color) && (Math.abs(padding - other.padding) < 1e-3)
					&& (Math.abs(borderRadius - other.borderRadius) < 1e-3);
		}
		return super.equals(object);
	}
	@Override public WatermarkRenderer clone() { return new BackgroundFilter(padding, borderRadius, color); }

	//
	// IO
	//

	@Override public void writeExternal(ObjectOutput out) throws IOException {
		// Writes a leading version tag, and readExternal must read the fields in this same order.
		out.writeInt(1);
		// getRGB packs alpha into the top byte, and the Color(int, true) call in readExternal
		// restores it.
		out.writeInt(color.getRGB());
		out.writeDouble(padding);
		out.writeDouble(borderRadius);
	}
	@Override public void readExternal(ObjectInput in) throws IOException {
		switch(in.readInt()) {
		case 1:
			color = new Color(in.readInt(), true);
			padding = in.readDouble();
			borderRadius = in.readDouble();
			break;
		default:
			// Any other tag resets the fields to the values the no-argument constructor uses.
			color = new Color(0x88ffffff, true); padding = 0.3; borderRadius = 0.1;
		}
	}
}

/*
 * Draws a blurred black shadow of a watermark item. The item is rendered into an offscreen ARGB
 * bitmap at device scale with a blur-sized margin, then the alpha channel is blurred and scaled by
 * the opacity in tenths. The result is drawn offset from the item. The bitmap is cached and
 * rebuilt only when isValid is false or the device scale changes; prepare frees the bitmap, while
 * dispose only marks it stale. getImage reports the item's scaled size grown by the blur and
 * offset margins.
 */
package com.talsalia.vmark.watermark.items;

import com.dravevex.BitmapUtils;
import com.talsalia.vmark.imaging.GeometryUtils;
import com.talsalia.vmark.imaging.ImageSize;
import java.awt.AlphaComposite;
import java.awt.Composite;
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

/** Draws a blurred drop shadow of a watermark item. */
public class DropShadowFilter extends WatermarkRenderer implements Externalizable {
	/** Blur radius as a fraction of the smaller side of the item. */
	private double blurRadius;
	/** Shadow offset as a fraction of the smaller side of the item. */
	private double shadowOffset;
	/**
	 * Shadow strength in tenths: each alpha is multiplied by opacity/10, so the default 3 keeps 30
	 * percent.
	 */
	private int opacity;
	static final long serialVersionUID = -437477786382896681L;

	public DropShadowFilter() {
		this(0.075, 0.075, 3);
	}
	public DropShadowFilter(double blurRadius, double shadowOffset, int opacity) {
		this.blurRadius = blurRadius;
		this.shadowOffset = shadowOffset;
		this.opacity = opacity;
	}
	@Override public int getLayerCount() { return 0; }

	private BufferedImage intermediateImage;
	private double renderScale;
	private boolean isValid = false;
	@Override public void paint(Graphics2D g, WatermarkItem watermark, Dimension size, boolean onScreen) {
		Rectangle2D.Double bounds = watermark.getBounds(size);
		AffineTransform transform = g.getTransform();
		double scale = GeometryUtils.scaleFactor(transform);
		double w = scale*bounds.getWidth(), h = scale*bounds.getHeight();
		// The blur is measured in device pixels from the smaller scaled side, so 400 by 200 with
		// 0.075 gives 15.
		int blur = (int)Math.round(blurRadius*Math.min(h, w));
		if(w <= 3 || h <= 3) return;

		if(!isValid || Math.abs(scale - renderScale) >= 1e-3) {
			// A blur-wide margin on each side keeps the blurred spread inside the bitmap, so a
			// width of 400 with blur 15 gives 430.
			int bitmapWidth = (int)Math.round(w)+2*blur, bitmapHeight = (int)Math.round(h)+2*blur;
			if(intermediateImage == null || intermediateImage.getWidth() != bitmapWidth || intermediateImage.getHeight() != bitmapHeight) {
				if(intermediateImage != null) intermediateImage.flush();
				intermediateImage = BitmapUtils.createImage(bitmapWidth, bitmapHeight, 32);
			}

			BitmapUtils.clearImage(intermediateImage);
			Graphics2D shadowG = (Graphics2D)intermediateImage.getGraphics();

			renderScale = scale;
			{
				AffineTransform toBitmap = AffineTransform.getScaleInstance(renderScale, renderScale);
				// The translate applies inside the scale, so blur/renderScale user units become
				// blur device pixels, and the item's top-left corner lands at (blur, blur).
				toBitmap.translate(-bounds.x + blur/renderScale, -bounds.y + blur/renderScale);
				shadowG.setTransform(toBitmap);
			}
			{
				// The item is drawn at full opacity so the shadow shape ignores its opacity; item
				// opacity is applied once, by the composite when the bitmap is drawn.
				int alpha = watermark.opacity;
				watermark.opacity = 255;
				watermark.render(shadowG, size, true);
				watermark.opacity = alpha;
			}
			shadowG.dispose();

			blur(intermediateImage, blur);
			int shadowStrength = this.opacity;
			// When the item's filter is a MultiFilter whose second entry is a GlassFilter, the
			// strength is halved but kept at least 1, so 3 becomes 1.
			if(watermark.getFilter() instanceof MultiFilter && ((MultiFilter)watermark.getFilter()).filters[1] instanceof GlassFilter) {
				shadowStrength = Math.max(1, shadowStrength/2);
			}
			{
				DataBufferInt buffer = (DataBufferInt)intermediateImage.getRaster().getDataBuffer();
				int[] writeBuffer = BitmapUtils.stealIntData(buffer);
				for(int i = 0; i < writeBuffer.length; i++)
					writeBuffer[i] = ((writeBuffer[i]>>24&0xff)*shadowStrength/10)<<24 & 0xff000000;
				BitmapUtils.markDirty(buffer);
			}

			this.isValid = true;
		}

		double shadowOffset = this.shadowOffset*Math.min(w, h); // Calculate shadow offset in pixels.
		// Order matters: move to the item's origin in user units, then scale so one bitmap pixel
		// equals one device pixel, then shift by the offset minus the margin. With offset and blur
		// both 15, the bitmap starts exactly at the item's origin.
		g.translate(bounds.getX(), bounds.getY());
		g.scale(1/renderScale, 1/renderScale);
		g.translate(shadowOffset - blur, shadowOffset - blur);
		if(watermark.getOpacity() != 1) {
			Composite oldComposite = g.getComposite();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, watermark.getOpacity()));
			g.drawImage(intermediateImage, 0, 0, null);
			g.setComposite(oldComposite);
		} else g.drawImage(intermediateImage, 0, 0, null);
	}

	/**
	 * Frees the bitmap and forces a rebuild on the next paint, whereas dispose keeps the bitmap
	 * for reuse.
	 */
	@Override public void prepare() {
		if(intermediateImage != null) { intermediateImage.flush(); intermediateImage = null; }
		isValid = false;
	}
	@Override public void dispose() { isValid = false; }
	@Override public boolean equals(Object object) {
		if(object instanceof DropShadowFilter) {
			DropShadowFilter other = (DropShadowFilter)object;
			return (other.blurRadius == blurRadius && other.shadowOffset == shadowOffset && other.opacity == opacity);
		}
		return super.equals(object);
	}
	@Override public ImageSize getImage(WatermarkItem item) {
		ImageSize size = item.getScaledSize();
		double blur = Math.min(size.width, size.height)*blurRadius;
		// Both margins use the smaller side, so 200 by 100 gives a blur of 7.5 plus an offset of
		// 7.5, for a size of 230 by 130.
		double pad = blur + Math.abs(Math.min(size.width, size.height)*shadowOffset);
		return new ImageSize(size.width+2*pad, size.height+2*pad);
	}
	@Override public WatermarkRenderer clone() {
		return new DropShadowFilter(blurRadius, shadowOffset, opacity);
	}

	/** Stack-blurs the alpha channel of the image in place; the colour channels end up zero. */
	private void blur(BufferedImage image, int blurRadius) {
		if(blurRadius < 1) return;
		int[] pixels = BitmapUtils.stealIntData((DataBufferInt)(image.getRaster().getDataBuffer()));
		int width = image.getWidth(), height = image.getHeight();
		int maxX = width-1, maxY = height-1;
		int size = width*height;

		int div = 2*blurRadius+1;
		int[] stack = new int[size];
		int[] q = new int[Math.max(width, height)];

		int csum, yw;
		int[] sir;
		int boutsum, rinsum, yi, yp, radiusPlus1 = blurRadius+1;
		int p, stackStart, rbs;
		// divsum is the total of the triangle weights 1..r+1..1, which equals (r+1) squared, and
		// dv performs the division by lookup; for example, radius 2 has weights 1,2,3,2,1 with sum
		// 9.
		int divsum = (div + 1)>>1;
		divsum *= divsum;
		int[] dv = new int[divsum * 256];
		for(int i = 0; i < 256*divsum; i++) dv[i] = i/divsum;

		yw = yi = 0; stackStart = 0;
		int[][] stacks = new int[div][1];

		for(int y = 0; y < height; y++) {
			csum = boutsum = rinsum = 0;

			// Primes the window with edge-clamped samples: the left half and centre go into
			// boutsum, the right half into rinsum, and csum holds the weighted total.
			int is = -blurRadius;
			for(int i = is; i <= blurRadius; i++) {
				p = pixels[yi+Math.min(maxX, Math.max(i, 0))];
				sir = stacks[i+blurRadius];
				sir[0] = (p >> 24 & 0xFF);
				rbs = radiusPlus1-Math.abs(i);
				csum += sir[0]*rbs;
				if(i > 0) {
					rinsum += sir[0];
				} else boutsum += sir[0];
			}
			stackStart = blurRadius;

			for(int x = 0; x < width; x++) {
				stack[yi] = dv[csum];

				csum -= boutsum;

				// Drops the outgoing half's sum and replaces the oldest slot with the clamped
				// sample r+1 to the right. It then advances the centre, which moves one sample
				// from the incoming sum to the outgoing sum.
				sir = stacks[(stackStart-blurRadius+div)%div];
				boutsum -= sir[0];
				if(y == 0) q[x] = Math.min(x+blurRadius+1, maxX);
				sir[0] = pixels[yw+q[x]] >> 24 & 0xFF;
				rinsum += sir[0];
				csum += rinsum;

				stackStart = (stackStart+1)%div;
				sir = stacks[stackStart%div];
				boutsum += sir[0];
				rinsum -= sir[0];

				yi++;
			}
			yw += width;
		}
		for(int x = 0; x < width; x++) {
			csum = boutsum = rinsum = 0;
			yp = -blurRadius*width;
			for(int i = -blurRadius; i <= blurRadius; i++) {
				yi = Math.max(0, yp)+x;
				sir = stacks[i+blurRadius];
				sir[0] = stack[yi];
				rbs = radiusPlus1-Math.abs(i);
				csum += stack[yi]*rbs;
				if(i > 0) {
					rinsum += sir[0];
				} else boutsum += sir[0];
				if(i < maxY) yp += width;
			}
			yi = x;
			stackStart = blurRadius;
			for(int y = 0; y < height; y++) {
				pixels[yi] = dv[csum] << 24;

				csum -= boutsum;

				sir = stacks[(stackStart-blurRadius+div)%div];
				boutsum -= sir[0];

				// q is reused here as clamped row offsets, filled during the first column; its
				// length, the larger dimension, fits both passes.
				if(x == 0) q[y] = Math.min(y+radiusPlus1, maxY)*width;
				sir[0] = stack[x+q[y]];
				rinsum += sir[0];
				csum += rinsum;

				stackStart = (stackStart + 1)%div;
				sir = stacks[stackStart];
				boutsum += sir[0]; rinsum -= sir[0];

				yi += width;
			}
		}
	}

	//
	// IO
	//

	@Override public void writeExternal(ObjectOutput out) throws IOException {
		// Writes a version tag, then the fields in the order readExternal reads them; any other
		// tag restores the defaults.
		out.writeInt(1);
		out.writeInt(opacity);
		out.writeDouble(blurRadius);
		out.writeDouble(shadowOffset);
	}
	@Override public void readExternal(ObjectInput in) throws IOException {
		switch(in.readInt()) {
		case 1:
			opacity = in.readInt();
			blurRadius = in.readDouble();
			shadowOffset = in.readDouble();
			break;
		default:
			blurRadius = 0.075;
			shadowOffset = 0.075;
			opacity = 3;
		}
	}

}

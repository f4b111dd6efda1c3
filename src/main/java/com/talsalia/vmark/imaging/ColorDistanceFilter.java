/*
 * An AWT filter that fades pixels whose Lab lightness is close to the target; chroma is ignored.
 */
package com.talsalia.vmark.imaging;

import java.awt.image.RGBImageFilter;

final class ColorDistanceFilter extends RGBImageFilter {
    final LabColor target;

    ColorDistanceFilter(LabColor target) {
        this.target = target;
    }

    /**
     * A difference of 15 or less makes the pixel fully transparent. Below 30, alpha is
     * round(255·diff/30), so a difference of 20 gives 170. The old alpha is dropped in both cases,
     * and pixels farther away are returned unchanged.
     */
    @Override
    public final int filterRGB(int x, int y, int rgb) {
        LabColor ourColor = new LabColor(rgb);
        double bdiff = Math.abs(ourColor.lightness - target.lightness);
        final int TOO_FAR = 30;
        final int BEST    = TOO_FAR / 2;
        if (bdiff < TOO_FAR) {
            int newAlpha = bdiff <= BEST ?
                0 :
                (int)Math.round(255.0 * bdiff / TOO_FAR);
            return (rgb & 0x00FFFFFF)
                |
                ((newAlpha << 24) & 0xFF000000);
        }
        else {
            return rgb;
        }
    }
}

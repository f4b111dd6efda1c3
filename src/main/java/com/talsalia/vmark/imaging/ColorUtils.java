/*
 * Builds copies of an AWT colour with a replaced or scaled alpha.
 */
package com.talsalia.vmark.imaging;

import java.awt.Color;

public class ColorUtils {
    public static Color withAlpha(Color color, int newAlpha) {
        // The Color constructor throws if `newAlpha` is outside 0–255.
        return new Color(color.getRed(),color.getGreen(),color.getBlue(),newAlpha);
    }

    /**
     * Returns the same instance when the factor is 1. Otherwise the result is clamped, so an alpha
     * of 200 times 1.5 becomes 255 and a negative factor gives 0.
     */
    public static Color scaleAlpha(Color color, float factor) {
        if (factor == 1.0f) return color;
        int alpha = Math.round(color.getAlpha() * factor);
        if (alpha > 255) alpha = 255;
        if (alpha < 0) alpha = 0;
        return new Color(color.getRed(),color.getGreen(),color.getBlue(),alpha);
    }
}

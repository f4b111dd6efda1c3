package com.talsalia.vmark.imaging;

import java.awt.Color;

public class ColorUtils {
    public static Color withAlpha(Color g0, int newAlpha) {
        return new Color(g0.getRed(),g0.getGreen(),g0.getBlue(),newAlpha);
    }

    public static Color scaleAlpha(Color g0, float scaleAlpha) {
        if (scaleAlpha == 1.0f) return g0;
        int alpha = Math.round(g0.getAlpha() * scaleAlpha);
        if (alpha > 255) alpha = 255;
        if (alpha < 0) alpha = 0;
        return new Color(g0.getRed(),g0.getGreen(),g0.getBlue(),alpha);
    }
}

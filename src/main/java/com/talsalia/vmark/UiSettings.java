package com.talsalia.vmark;

/**
 * Painting styles of the slider.
 */
final class UiSettings {
    private UiSettings() {
    }

    static int trackStyle() {
        return 0;
    }

    static int thumbStyle() {
        return 1;
    }
}

package com.talsalia.vmark;

/**
 * Text rendering settings of the display.
 */
final class DisplaySettings {
    /**
     * Button text is drawn through a graphics copy that may be moved by part of a pixel: on a scaled display.
     */
    static final boolean adjustText = UiScale.enabled;

    private DisplaySettings() {
    }
}

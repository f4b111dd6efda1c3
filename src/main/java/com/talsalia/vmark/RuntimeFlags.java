package com.talsalia.vmark;

/**
 * Flags of the button painting code.
 */
final class RuntimeFlags {
    /**
     * Button text drawn through its own graphics is moved down by half a pixel (a device pixel on a
     * doubled display), which centres it vertically.
     */
    static final boolean halfPixelText = true;

    private RuntimeFlags() {
    }

    static int guard() {
        return 1;
    }

    static int altGuard() {
        return 0;
    }
}

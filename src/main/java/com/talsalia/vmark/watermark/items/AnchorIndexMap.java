/*
 * Gives each of the nine compass constants of Anchor a fixed index from 1 to 9 in a table keyed by
 * ordinal. Ordinals of any other Anchor constants keep the default 0.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.watermark.Anchor;

class AnchorIndexMap {
    // Maps each anchor's ordinal to a fixed index; constants missing at runtime are skipped.
    static final int[] anchorIndex = new int[Anchor.values().length];

    static {
        try {
            // Each assignment sits in its own try, so an anchor missing from the loaded Anchor
            // enum raises NoSuchFieldError and skips only its own entry.
            anchorIndex[Anchor.NORTHWEST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            anchorIndex[Anchor.NORTH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            anchorIndex[Anchor.NORTHEAST.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            anchorIndex[Anchor.WEST.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            anchorIndex[Anchor.CENTER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            anchorIndex[Anchor.EAST.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            anchorIndex[Anchor.SOUTHWEST.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            anchorIndex[Anchor.SOUTH.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            anchorIndex[Anchor.SOUTHEAST.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
    }
}

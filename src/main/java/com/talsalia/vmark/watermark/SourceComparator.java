/*
 * Orders watermark results by their source path string, in natural String order or reversed when
 * ascending is false; equals treats two comparators as alike when their direction matches.
 */
package com.talsalia.vmark.watermark;

import java.util.Comparator;

class SourceComparator implements Comparator<WatermarkResult> {
    private final boolean ascending;

    public SourceComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(WatermarkResult item1, WatermarkResult item2) {
        // Lexicographic String comparison; a null source in either result throws
        // NullPointerException.
        int diff = item1.source.compareTo(item2.source);
        if (!this.ascending) {
            diff = -diff;
        }
        return diff;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof SourceComparator)) {
            return false;
        }
        SourceComparator other = (SourceComparator)o;
        return other.ascending == this.ascending;
    }
}

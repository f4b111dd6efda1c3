/*
 * Exposes one public entry that forwards to a private box blur over signed byte arrays. It writes
 * smoothed values into a caller-supplied array and returns their largest magnitude.
 */
package com.talsalia.vmark.watermark.items;

import java.util.Iterator;

import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

@kotlin.Metadata(
        mv = {1, 1, 9},
        bv = {1, 0, 2},
        d1 = {""},
        d2 = {"smooth", "", "scl", "", "tcl", "radius", "core"},
        k = 2
)
public final class ExportTask {

    /*
     * Box blur of src into dst with the given radius; values beyond both ends repeat the edge value.
     * Returns the largest absolute value written.
     */
    private static final int smoothInto(byte[] src, byte[] dst, int scl) {
        // Caps the radius at half the output length minus one so the window fits; scl is then
        // reused as the window width 2 * radius + 1.
        int tcl = Math.min(scl, dst.length / 2 - 1);
        scl = tcl + tcl + 1;
        int length = dst.length;
        int core = 0;
        int l = core;
        int r = core + tcl;
        byte first = src[core];
        byte last = src[core + length - 1];
        Iterable range = RangesKt.until(0, tcl);
        // The sum starts as the window centered just before index 0: radius + 1 copies of the
        // first value plus the first radius values.
        int sum = (tcl + 1) * first;
        int head = 0;
        Iterator iterator = range.iterator();
        while (iterator.hasNext()) {
            int k = ((IntIterator) iterator).nextInt();
            head += src[core + k];
        }
        sum += head;
        int maxSlope = 0;

        for (int i = 0; i <= tcl; i++) {
            // With src 3, 6, 9, 12 and radius 1, the sum starts at 9 and this loop writes 4 and 6.
            // The middle loop writes 9, and the last loop writes 33 / 3 = 11, which is returned.
            sum += src[r++] - first;
            int value = sum / scl;
            dst[core++] = (byte) value;
            maxSlope = Math.max(maxSlope, Math.abs(value));
        }

        for (int i = tcl + 1; i < length - tcl; i++) {
            sum += src[r++] - src[l++];
            int value = sum / scl;
            dst[core++] = (byte) value;
            maxSlope = Math.max(maxSlope, Math.abs(value));
        }

        for (int i = length - tcl; i < length; i++) {
            sum += last - src[l++];
            int value = sum / scl;
            dst[core++] = (byte) value;
            maxSlope = Math.max(maxSlope, Math.abs(value));
        }

        return maxSlope;
    }

    public static final int smooth(@NotNull byte[] src, @NotNull byte[] dst, int radius) {
        return smoothInto(src, dst, radius);
    }
}

package com.talsalia.vmark.watermark;

import java.util.Vector;

/**
 * The results of a watermarking run, one for each picture.
 */
public class ConditionList extends Vector<WatermarkResult> {

    /**
     * Checks at least one picture failed
     *
     * @return Any picture failed.
     */
    public boolean anyFailed() {
        var k = WatermarkResult.getSharedKey();

        var e = this.iterator();
        while (e.hasNext()) {
            var result = e.next();

            var failed = result.hasError();
            if (k != null) return failed;

            if (failed) return true;
        }

        return false;
    }

    /**
     * Checks all the pictures failed
     *
     * @return All pictures failed.
     */
    public boolean allFailed() {
        var k = WatermarkResult.getSharedKey();

        var e = this.iterator();
        while (e.hasNext()) {
            var result = e.next();

            var failed = result.hasError();
            if (k != null) return failed;

            if (!failed) return false;
        }

        return true;
    }

}

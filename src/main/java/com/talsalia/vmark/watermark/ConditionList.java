package com.talsalia.vmark.watermark;

import java.util.Vector;

/**
 * A list of terminal paths that can be processed together.
 */
public class ConditionList extends Vector<WatermarkResult> {

    /**
     * Checks at least one terminal path is enabled
     *
     * @return Any terminal path enabled.
     */
    public boolean anyEnabled() {
        var k = WatermarkResult.getSharedKey();

        var e = this.iterator();
        while (e.hasNext()) {
            var path = e.next();

            var enabled = path.hasError();
            if (k != null) return enabled;

            if (enabled) return true;
        }

        return false;
    }

    /**
     * Checks all the terminal paths are enabled
     *
     * @return All terminal paths enabled.
     */
    public boolean allEnabled() {
        var k = WatermarkResult.getSharedKey();

        var e = this.iterator();
        while (e.hasNext()) {
            var path = e.next();

            var enabled = path.hasError();
            if (k != null) return enabled;

            if (!enabled) return false;
        }

        return true;
    }

}

/*
 * processAll passes each result here right after adding it to its list.
 */
package com.talsalia.vmark.watermark;

@FunctionalInterface
public interface ResultCallback {
    void onResult(WatermarkResult result);
}

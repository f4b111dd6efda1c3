/*
 * Single-threaded loader that renders a watermark item by queuing one ImageRenderTask per request.
 * It returns that task as a one-task batch so it can be removed later.
 */
package com.talsalia.vmark.controls;

import com.talsalia.vmark.imaging.PriorityTask;
import com.talsalia.vmark.watermark.items.WatermarkRenderer;

/**
 * Loads and renders a watermark item image.
 */
public class ItemImageLoader extends AbstractImageLoader<WatermarkRenderer> {
    protected ItemImageLoader() {
        super(1);
    }

    @Override
    public TaskBatch createTask(WatermarkRenderer item, int size, ResultCallback<WatermarkRenderer> callback) {
        PriorityTask task = new ImageRenderTask(this, item, callback, size);
        execute(task);

        return new TaskBatch(task);
    }
}

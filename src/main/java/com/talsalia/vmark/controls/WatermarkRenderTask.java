/*
 * Background task that renders a watermark template over the owner's cached image and metadata,
 * then delivers the result or the error to the callback on the event thread. It first compares the
 * cached image's width with the owner's filter and returns silently on a mismatch, so no callback
 * fires then. Errors are logged before they are passed on.
 */
package com.talsalia.vmark.controls;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.imaging.PriorityTask;
import com.talsalia.vmark.watermark.WatermarkTemplate;

/**
 * Renders a watermark template onto the owner's cached image and metadata.
 */
public class WatermarkRenderTask implements PriorityTask {
    private final ResultCallback<WatermarkTemplate> callback;
    private final WatermarkTemplate template;
    final ThumbnailLoader owner;

    public WatermarkRenderTask(ThumbnailLoader owner, WatermarkTemplate template, ResultCallback callback) {
        this.owner = owner;
        this.template = template;
        this.callback = callback;
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public void run() {
        try {
            // The cached image is read through the owner. If it is null, the resulting exception
            // is caught and reported like a render failure.
            if (ThumbnailLoader.hasMismatchedSize(ThumbnailLoader.getFilter(owner), ThumbnailLoader.getCachedImage(owner).image.getWidth())) return;
            BufferedImage result = template.render(ThumbnailLoader.getCachedImage(owner), ThumbnailLoader.getCachedMetadata(owner));
            SwingUtilities.invokeLater(() -> callback.onResult(template, result, null));
        } catch (Exception e) {
            ErrorLogger.log(e);
            SwingUtilities.invokeLater(() -> callback.onResult(template, null, e));
        }
    }
}

/*
 * Background task that builds a square thumbnail of the given size for a path and delivers it to
 * the callback on the Swing event thread. Unlike CachedImageLoadTask, it does no size check before
 * loading.
 */
package com.talsalia.vmark.controls;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import com.talsalia.vmark.imaging.ImageLoader;
import com.talsalia.vmark.imaging.PriorityTask;

/**
 * Loads a square thumbnail for an image path.
 */
public class ImageLoadTask implements PriorityTask {
    final ResultCallback<String> callback;
    final String path;
    final int size;
    final PathImageLoader owner;

    public ImageLoadTask(PathImageLoader owner, String path, int size, ResultCallback callback) {
        this.owner = owner;
        this.path = path;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public int priority() {
        // Returns 100, whereas CachedImageLoadTask, ImageRenderTask and WatermarkRenderTask all
        // return 0.
        return 100;
    }

    @Override
    public void run() {
        try {
            // Any exception, including a failure to read the file, reaches the callback with a
            // null image instead of escaping the worker thread.
            BufferedImage image = ImageLoader.createSquareThumbnail(path, size);
            SwingUtilities.invokeLater(() -> callback.onResult(path, image, null));
        } catch (Exception e) {
            reportError(e);
        }
    }

    private void reportError(Exception e) {
        SwingUtilities.invokeLater(() -> callback.onResult(path, null, e));
    }
}

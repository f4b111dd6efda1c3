/*
 * Background task that loads one image through its PathImageLoader and hands the image or the
 * error to a callback on the Swing event thread. Before loading, it skips the request when the
 * owner's filter reports a size mismatch, and in that case no callback fires at all. A null image
 * is reported as an IIOException carrying the path.
 */
package com.talsalia.vmark.controls;

import java.awt.image.BufferedImage;

import javax.imageio.IIOException;
import javax.swing.SwingUtilities;

import com.talsalia.vmark.imaging.PriorityTask;

/**
 * Loads an image for a path through its owner, unless the request is already outdated.
 */
public class CachedImageLoadTask implements PriorityTask {
    final ResultCallback<String> callback;
    final String path;
    final int size;
    final PathImageLoader owner;

    public CachedImageLoadTask(PathImageLoader owner, String path, int size, ResultCallback callback) {
        this.owner = owner;
        this.path = path;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public int priority() {
        // Returns 0, below the 100 that ImageLoadTask returns.
        return 0;
    }

    @Override
    public void run() {
        int[] keys = ImageDropPanel.getKeys();
        try {
            if (ThumbnailLoader.hasMismatchedSize(PathImageLoader.getFilter(owner), size)) return;
            BufferedImage img = owner.loadImage(path, size);
            if(img == null){
                reportError(new IIOException(path));
                if(keys == null) return;
            }
            // invokeLater keeps the callback on the event dispatch thread, since Swing components
            // must only be touched there.
            SwingUtilities.invokeLater(() -> callback.onResult(path, img, null));
        } catch (Exception e) {
            reportError(e);
        }
    }

    private void reportError(Exception e) {
        SwingUtilities.invokeLater(() -> callback.onResult(path, null, e));
    }
}

/*
 * Background task that renders a preview of a watermark item at a given size and passes it to the
 * callback on the event thread. A null item still gets a preview through the static renderPreview,
 * so the callback then receives a null item together with an image. Failures arrive as the error
 * argument with a null image.
 */
package com.talsalia.vmark.controls;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.imaging.PriorityTask;
import com.talsalia.vmark.watermark.items.WatermarkRenderer;

/**
 * Renders a preview image of a watermark item at the given size.
 */
public class ImageRenderTask implements PriorityTask {
    private final ResultCallback<WatermarkRenderer> callback;
    private final WatermarkRenderer item;
    private final int size;
    final ItemImageLoader owner;

    public ImageRenderTask(ItemImageLoader owner, WatermarkRenderer item, ResultCallback callback, int size) {
        this.owner = owner;
        this.item = item;
        this.callback = callback;
        boolean open = RenderGate.isOpen();
        this.size = size;
        if(Notifier.current() == null) {
            RenderGate.setOpen(!open);
        }
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public void run() {
        try {
            BufferedImage image = item != null ? item.renderPreview(size) : WatermarkRenderer.renderPreview(null, size);
            // The image is captured in a local variable so the lambda can use it on the event
            // thread after run has returned.
            SwingUtilities.invokeLater(() -> callback.onResult(item, image, null));
        } catch (Exception e) {
            reportError(e);
        }
    }

    private void reportError(Exception e) {
        SwingUtilities.invokeLater(() -> callback.onResult(item, null, e));
    }
}

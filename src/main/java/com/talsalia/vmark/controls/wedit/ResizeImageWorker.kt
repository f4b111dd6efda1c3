/*
 * Rescales the model's native bitmap to a requested size on a background thread, then stores the
 * result as the model's preview and notifies listeners. Cancellation is checked after each costly
 * step, and intermediate results are unloaded or flushed when cancelled.
 */
package com.talsalia.vmark.controls.wedit

import java.awt.Dimension
import java.awt.image.BufferedImage
import javax.imageio.IIOException
import javax.swing.SwingWorker
import com.dravevex.FreeImageBitmap
import com.dravevex.ResampleFilter
import com.talsalia.vmark.ErrorLogger

class ResizeImageWorker(private val model: WatermarkPreviewModel, internal val sizeToRequest: Dimension) : SwingWorker<BufferedImage?, Void>() {

    @Throws(IIOException::class)
    public override fun doInBackground(): BufferedImage? {
        // No work is done if the worker was cancelled before starting or no native bitmap is
        // loaded.
        if (isCancelled || model.nativeImage == null) {
            return null
        }
        val source: FreeImageBitmap = model.nativeImage!!
        val output = source.rescale(sizeToRequest.width, sizeToRequest.height, ResampleFilter.BILINEAR)!!
        if (isCancelled) {
            output.unload()
            return null
        }
        val image = output.toBufferedImage()
        output.unload()
        if (isCancelled && image != null) {
            image.flush()
            return null
        }
        return image
    }

    public override fun done() {
        try {
            if (!isCancelled) {
                model.imagePreview = get()
                model.notifyListeners(model, WatermarkPreviewModel.previewKey)
            }
        } catch (e: Exception) {
            // get() rethrows any background failure, so it is logged here rather than propagated.
            ErrorLogger.log(e)
        } finally {
            // The reference is cleared only while it still points at this worker, so a newer
            // worker that replaced it stays registered.
            if (model.previewWorker === this) {
                model.previewWorker = null
            }
        }
    }
}

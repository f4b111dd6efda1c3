/*
 * Paints the watermark editor. It paints the background, then either a prompt when the model is
 * empty or the preview image fitted to the layout's image rectangle. After that it paints the
 * items, the edit's painter, the guide painters and finally the handler.
 * WatermarkEdit.isPaintingEnabled() sets full painting; without it, items are skipped, and the
 * handler is skipped whenever guide painters exist. Each painter gets its own Graphics copy,
 * disposed in finally, so its hint or state changes do not reach the next step.
 */
package com.talsalia.vmark.controls.wedit

import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.JComponent
import javax.swing.plaf.ComponentUI
import com.talsalia.vmark.UiScale
import com.talsalia.vmark.Settings
import com.talsalia.vmark.imaging.BufferedImages

open class WatermarkEditUI : ComponentUI() {

    override fun installUI(c: JComponent) {
        super.installUI(c)
        // Marked opaque, so Swing does not paint ancestors behind this component first.
        c.isOpaque = true
    }

    public override fun paint(graphics: Graphics, component: JComponent) {
        val fullPaint = WatermarkEdit.isPaintingEnabled()
        val g = graphics as Graphics2D
        val edit = component as WatermarkEdit
        val layout = edit.layout
        val model = edit.model

        val editorRect = layout.editorRect

        paintBg(component, g)

        if (model.isEmpty()) {
            g.color = Color.BLACK
            BufferedImages.drawText(g, editorRect, "Add pictures to edit the watermark on them")
            return
        }

        val imageRect = layout.imageRect
        // Rectangle.getSize returns a copy, so scaling it below leaves imageRect untouched.
        val size = imageRect.size
        if (UiScale.enabled) {
            if (Settings.scalePreview) {
                // A 400x300 image rectangle at factor 1.5 requests a 600x450 preview.
                size.width = Math.round(size.width * UiScale.factor)
                size.height = Math.round(size.height * UiScale.factor)
            }
        }

        // A null preview skips the image, but the painters below still run.
        val image = model.getImagePreview(size, true)
        if (image != null) run draw@{
            // With a 400-wide rectangle at factor 1.5, a 400-wide image is drawn as is and a
            // 600-wide one goes through drawScaled. Any other width is stretched to the rectangle.
            // Without full painting, a matching branch falls through and the image is drawn again.
            if (image.width == imageRect.width) {
                g.drawImage(image, imageRect.x, imageRect.y, null)
                if (fullPaint) return@draw
            }
            if (image.width == Math.round(imageRect.width * UiScale.factor)) {
                BufferedImages.drawScaled(g, image, imageRect.x, imageRect.y)
                if (fullPaint) return@draw
            }
            g.drawImage(image, imageRect.x, imageRect.y, imageRect.width, imageRect.height, null)
        }

        var painterGraphics: Graphics2D? = null
        for (item in edit.items) {
            val g1 = g.create() as Graphics2D
            // Without full painting the first created context is handed to the painter instead.
            if (!fullPaint) {
                painterGraphics = g1
                break
            }
            try {
                item.paint(g1)
            } finally {
                g1.dispose()
            }
        }

        // Reuses the context taken when the loop broke early, otherwise makes a fresh copy; either
        // way it is disposed once below.
        val g2 = painterGraphics ?: g.create() as Graphics2D
        try {
            edit.painter.paint(g2)
        } finally {
            g2.dispose()
        }

        val list = edit.guidePainters
        if (list != null) {
            for (p in list) {
                // Without full painting this returns before the handler whenever the list has an
                // entry.
                if (!fullPaint) return
                val g3 = g.create() as Graphics2D
                try {
                    g3.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
                    g3.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
                    g3.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE)
                    p.paint(g3, edit)
                } finally {
                    g3.dispose()
                }
                if (!fullPaint) break
            }
        }

        // The handler uses the original context and comes last, so it is drawn over everything
        // else.
        edit.getHandler().paint(g, layout.editorRect)
    }

    /**
     * Open so subclasses can replace the background painting.
     */
    protected open fun paintBg(component: JComponent, g: Graphics2D) {
        BufferedImages.paintBackground(g, component)
    }
}

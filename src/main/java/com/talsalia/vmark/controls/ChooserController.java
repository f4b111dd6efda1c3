/*
 * Renders one Font Awesome glyph into a square thumbnail on a pool thread and posts the image, or
 * the failure, to the result callback on the event thread. The static accessors give package code
 * that holds only the controller its callback and its glyph.
 */
package com.talsalia.vmark.controls;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import com.talsalia.vmark.imaging.BufferedImages;
import com.talsalia.vmark.imaging.PriorityTask;
import com.talsalia.vmark.util.AwesomeIconsKt;

/**
 * Renders the thumbnail of a Font Awesome glyph for a chooser, and posts the result to the callback
 * on the event thread.
 */
final class ChooserController implements PriorityTask {
    private final String glyph;
    private final int size;
    private final ResultCallback<String> callback;

    ChooserController(final String glyph, final int size, final ResultCallback<String> callback) {
        this.glyph = glyph;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public void run() {
        try {
            final BufferedImage image = BufferedImages.create(size, size);
            // The glyph is three fifths of the side, by integer division: a size of 64 gives 38.
            AwesomeIconsKt.renderAwesomeIcon(image, glyph, size * 3 / 5, Color.white);
            SwingUtilities.invokeLater(new SuccessCallback(this, image));
        }
        catch (Exception e) {
            SwingUtilities.invokeLater(new FailureCallback(this, e));
        }
    }

    static ResultCallback<String> getCallback(final ChooserController controller) {
        return controller.callback;
    }

    static String getRequest(final ChooserController controller) {
        return controller.glyph;
    }
}

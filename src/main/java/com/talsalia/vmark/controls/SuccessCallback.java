/*
 * Runnable that reports a successful request: run gives the controller's callback its request,
 * read when run executes, the stored image and a null error, mirroring FailureCallback.
 */
package com.talsalia.vmark.controls;

import java.awt.image.BufferedImage;

final class SuccessCallback implements Runnable
{
    final ChooserController controller;
    final BufferedImage image;
    
    SuccessCallback(final ChooserController controller, final BufferedImage image) {
        this.controller = controller;
        this.image = image;
    }
    
    @Override
    public final void run() {
        ChooserController.getCallback(this.controller).onResult(ChooserController.getRequest(this.controller), this.image, null);
    }
}

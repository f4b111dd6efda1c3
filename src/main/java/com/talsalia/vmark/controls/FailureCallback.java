/*
 * Runnable that reports a failed request: run gives the controller's callback its request, a null
 * image and the stored exception.
 */
package com.talsalia.vmark.controls;

final class FailureCallback implements Runnable
{
    final ChooserController controller;
    final Exception error;
    
    FailureCallback(final ChooserController controller, final Exception error) {
        this.controller = controller;
        this.error = error;
    }
    
    @Override
    public final void run() {
        ChooserController.getCallback(this.controller).onResult(ChooserController.getRequest(this.controller), null, this.error);
    }
}

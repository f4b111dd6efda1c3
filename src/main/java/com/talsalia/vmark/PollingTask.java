package com.talsalia.vmark;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

final class PollingTask extends TimerTask {

    PollingTask(final HintAnchor anchor) {
        this.anchor = anchor;
    }

    @Override
    public void run() {
        // runs on the timer's thread: the hint is looked at and shown on the event thread
        SwingUtilities.invokeLater(() -> {
        if (!HintDialog.shouldShow(HintDialog.keyOf(anchor)) || !anchor.hasWindow()) {
            if (!HintDialog.shouldShow(HintDialog.keyOf(anchor))) cancel();
            return;
        }
        cancel();
        HintDialog dialog = HintDialog.show(anchor.getWindow(), anchor.primaryKey, anchor.secondaryKey, anchor.createPlacement());
        HintDialog.sessionIds.add(HintDialog.keyOf(anchor));
        // recorded as dismissed once the user closes it (click or Esc), not when it is shown
        dialog.setAction(() -> { if (!dialog.isVisible()) anchor.onDismiss(); });
        });
    }

    final HintAnchor anchor;

}

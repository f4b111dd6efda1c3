package com.talsalia.vmark;

import java.util.TimerTask;

final class PollingTask extends TimerTask {

    PollingTask(final HintAnchor anchor) {
        this.anchor = anchor;
    }

    @Override
    public void run() {
        if (!HintDialog.canShow(HintDialog.ownerOf(anchor)) || !anchor.isReady()) {
            return;
        }
        HintDialog.showHint(anchor.getFrame(), anchor.title, anchor.text, anchor.getPlacement());
        anchor.finish();
    }

    final HintAnchor anchor;

}

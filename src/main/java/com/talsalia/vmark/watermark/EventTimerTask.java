package com.talsalia.vmark.watermark;

import java.util.TimerTask;

class EventTimerTask extends TimerTask {

    final WatermarkManager source;
    final ConditionList group;

    EventTimerTask(WatermarkManager source, ConditionList group) {
        this.source = source;
        this.group = group;
    }

    @Override
    public void run() {
        // the timer runs on its own thread; listeners are Swing components
        javax.swing.SwingUtilities.invokeLater(() -> source.dispatchState(new TaskEvent(
                source, 2, group)));
    }

}

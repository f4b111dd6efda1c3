/*
 * Event carrying an integer state from a WatermarkManager, sometimes with per-picture conditions;
 * EventTimerTask sends state 2 with its group.
 */
package com.talsalia.vmark.watermark;

import java.util.EventObject;

public class TaskEvent extends EventObject {

    public final int state;

    public final ConditionList conditions;
    /**
     * Both constructors set this to null.
     */
    public final String note;

    public TaskEvent(WatermarkManager source, int state) {
        super(source);

        this.state = state;

        conditions = null;
        note = null;
    }

    public TaskEvent(
            WatermarkManager source, int state, ConditionList conditions) {
        super(source);

        this.state = state;

        this.conditions = conditions;
        note = null;
    }

}

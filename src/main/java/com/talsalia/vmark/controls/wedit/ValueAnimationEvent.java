/*
 * Timing target that animates a WatermarkItemSelection's selection opacity from a fixed start
 * value to the item's target, repainting the edit on each frame, and clears the item's animator
 * reference when done.
 */
package com.talsalia.vmark.controls.wedit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jetbrains.annotations.Nullable;

@kotlin.Metadata(mv = {1, 1, 9}, bv = {1, 0, 2}, k = 1, d1 = "", d2 = {"com/talsalia/vmark/controls/wedit/K", "Lj/q;", "(Lcom/talsalia/vmark/controls/wedit/ItemControl;F)V", "end", "", "source", "Lj/f;", "timingEvent", "fraction", "", "core"})
public final class ValueAnimationEvent extends TimingTargetAdapter {
    final WatermarkItemSelection item;
    final float startValue;

    ValueAnimationEvent(WatermarkItemSelection item, float startValue) {
        this.item = item;
        this.startValue = startValue;
    }

    // Moves the selection opacity from the start value towards the target, kept within [0, 1]
    @Override
    public void timingEvent(@Nullable Animator source, double fraction) {
        // Linear interpolation with the target reread on every frame: start 0.2, target 1.0 and
        // fraction 0.5 give 0.2 + 0.5 * 0.8 = 0.6.
        this.item.setSelectionOpacity(this.startValue + (((float) fraction) * (this.item.getTargetSelectionOpacity() - this.startValue)));
        if (this.item.getSelectionOpacity() < 0) {
            this.item.setSelectionOpacity(0.0f);
        }
        if (this.item.getSelectionOpacity() > 1) {
            this.item.setSelectionOpacity(1.0f);
        }
        this.item.edit.repaint();
    }

    @Override
    public void end(@Nullable Animator source) {
        // Only an item that ended fully transparent loses its hot tile; the clamping above turns
        // any negative overshoot into exactly 0.
        if (this.item.getSelectionOpacity() == 0.0f) {
            WatermarkItemSelection.setHotTile(this.item, null);
        }
        WatermarkItemSelection.setSelectionAnimator(this.item, null);
    }
}

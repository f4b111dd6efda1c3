/*
 * Timing target that pulses the highlight of the edit's item selections up and back down over one
 * animation. When the animation ends, it resets every selection's highlight and clears the edit's
 * fade animator. Both callbacks check the flow flag before each item. When the flag is off and at
 * least one item exists, they return without repainting.
 */
package com.talsalia.vmark.controls.wedit;

import com.talsalia.vmark.watermark.items.GroupedWatermarkItem;

import java.util.Iterator;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jetbrains.annotations.Nullable;

@kotlin.Metadata(mv = {1, 1, 9}, bv = {1, 0, 2}, k = 1, d1 = "", d2 = {"com/talsalia/vmark/controls/wedit/N", "Lj/q;", "(Lcom/talsalia/vmark/controls/wedit/WatermarkEdit;)V", "end", "", "source", "Lj/f;", "timingEvent", "fraction", "", "core"})
public final class WatermarkFadeEffect extends TimingTargetAdapter {
    final WatermarkEdit edit;

    WatermarkFadeEffect(WatermarkEdit edit) {
        this.edit = edit;
    }

    // Fades the highlight of the ungrouped item controls in during the first half and out during the second
    @Override
    public void timingEvent(@Nullable Animator source, double fraction) {
        Iterable items = this.edit.getItems();
        boolean flag = WatermarkEdit.isFlowEnabled();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            WatermarkItemBase item = (WatermarkItemBase) iterator.next();
            if (!flag) {
                return;
            }
            // Selections that wrap a GroupedWatermarkItem are skipped here, though end still
            // resets them.
            if (item instanceof WatermarkItemSelection && !(((WatermarkItemSelection) item).getItem() instanceof GroupedWatermarkItem)) {
                // The level rises as 2 * fraction * 255 and falls as (1 - fraction) * 2 * 255.
                // Fractions 0.25 and 0.75 both give 128 (127.5 rounded), 0.5 gives the peak of 255
                // and 1.0 gives 0.
                if (fraction <= 0.5d) {
                    ((WatermarkItemSelection) item).setHighlightOpacity((int) Math.round((2 * fraction) * 255));
                    if (!flag) {
                        ((WatermarkItemSelection) item).setHighlightOpacity((int) Math.round(((1 - fraction) * 2) * 255));
                    }
                } else {
                    ((WatermarkItemSelection) item).setHighlightOpacity((int) Math.round(((1 - fraction) * 2) * 255));
                }
            }
            if (!flag) {
                break;
            }
        }
        this.edit.repaint();
    }

    @Override
    public void end(@Nullable Animator source) {
        boolean flag = WatermarkEdit.isFlowEnabled();
        Iterable items = this.edit.getItems();
        for (WatermarkItemBase item : (Iterable<WatermarkItemBase>) items) {
            if (!flag) {
                return;
            }
            // Every selection, grouped or not, ends at highlight 0.
            if (item instanceof WatermarkItemSelection) {
                ((WatermarkItemSelection) item).setHighlightOpacity(0);
            }
            if (!flag) {
                break;
            }
        }
        this.edit.repaint();
        // The fade animator reference is cleared last, once the highlights are back at 0.
        WatermarkEdit.setFadeAnimator(this.edit, null);
    }
}

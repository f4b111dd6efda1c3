/*
 * Swing action on a WatermarkItemPanel that deletes items from the panel's WatermarkEdit and then
 * hides the panel's options.
 */
package com.talsalia.vmark.controls.wedit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jetbrains.annotations.Nullable;

@kotlin.Metadata(mv = {1, 1, 9}, bv = {1, 0, 2}, k = 1, d1 = "", d2 = {"com/talsalia/vmark/controls/wedit/O", "Ljavax/swing/AbstractAction;", "(Lcom/talsalia/vmark/controls/wedit/WatermarkItemHud;)V", "actionPerformed", "", "e", "Ljava/awt/event/ActionEvent;", "core"})
public final class ToggleAction extends AbstractAction {
    final WatermarkItemPanel hud;

    ToggleAction(WatermarkItemPanel hud) {
        this.hud = hud;
    }

    @Override
    public void actionPerformed(@Nullable ActionEvent e) {
        boolean guarded = WatermarkEdit.isAltFlowEnabled();
        // With nothing selected, every item is removed, and deleteSelectedItem also runs when the
        // alt flow flag is set; with a selection, only the selected item is deleted.
        if (this.hud.getWatermarkEdit().getModel().getSelectedItem() == null) {
            this.hud.getWatermarkEdit().removeAllItems();
            if (guarded) {
                this.hud.getWatermarkEdit().deleteSelectedItem();
            }
        } else {
            this.hud.getWatermarkEdit().deleteSelectedItem();
        }
        // The options are hidden in both branches.
        this.hud.hideOptions();
    }
}

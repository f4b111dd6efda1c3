/*
 * Forwards each non-null template value to the chooser's select method; null values and clearing
 * are ignored.
 */
package com.talsalia.vmark.controls;

import com.talsalia.vmark.watermark.WatermarkTemplate;

import org.jetbrains.annotations.Nullable;

@kotlin.Metadata(mv = {1, 1, 9}, bv = {1, 0, 2}, k = 1, d1 = "", d2 = {"com/talsalia/vmark/controls/D", "Lcom/talsalia/vmark/controls/aa;", "Lcom/talsalia/vmark/watermark/t;", "(Lcom/talsalia/vmark/controls/WatermarkTemplateChooser;)V", "cellClicked", "", "template", "selectionChanged", "core"})
public final class TemplateSelectionListener implements ValueListener<WatermarkTemplate> {
    final TemplateChooser chooser;

    @Override
    public void onValue(@Nullable WatermarkTemplate template) {
        if(template != null){
            this.chooser.select(template);

        }
    }

    @Override
    public void onCleared() {}

    TemplateSelectionListener(TemplateChooser chooser) {
        this.chooser = chooser;
    }
}

/*
 * Builds the report page shown after a batch. A scrolling WatermarkTable over the run's
 * ConditionList fills the page, with two buttons below it. When the page is shown, a hint is
 * raised over the table if any condition failed. The manager and conditions come in through the
 * constructor, and other classes read them through the static getters.
 */
package com.talsalia.vmark;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.talsalia.vmark.controls.UiConstants;
import com.talsalia.vmark.watermark.ConditionList;
import com.talsalia.vmark.watermark.WatermarkManager;
import com.talsalia.vmark.watermark.WatermarkTable;

import net.miginfocom.swing.MigLayout;

/**
 * The results page of a run: one row per picture with its output or its error.
 */
public class ItemOwner extends Config {
    final WatermarkManager manager;
    final ConditionList conditions;
    /** The page that ran the batch; Done returns to it. */
    Config host;
    private WatermarkTable table;

    public ItemOwner(WatermarkManager manager, ConditionList conditions) {
        this.manager = manager;
        this.conditions = conditions;
    }

    @Override
    public String getTitle() {
        return Messages.get(MessageKey.REPORT_CONTROLLER_TITLE);
    }

    @Override
    protected Action getDefaultAction() {
        return new RefreshAction(this, Messages.get(MessageKey.REPORT_CONTROLLER_DONE));
    }

    @Override
    public boolean canGoBack() {
        // Returning false keeps the navigator's Back button hidden on this page, even when an
        // earlier page exists.
        return false;
    }

    @Override
    protected JComponent createUI() {
        // The table row grows to fill the page, and the button row below it keeps its natural
        // height after a padding gap.
        JPanel panel = new JPanel(new MigLayout("fill, insets " + UiConstants.paddingSpec, "[grow,fill]", "[grow,fill]" + UiConstants.padding + "[]"));
        panel.setOpaque(false);
        table = new WatermarkTable(conditions);
        panel.add(new JScrollPane(table), "wrap");
        // The split 2 puts both buttons in one cell, and growx 0 keeps each button at its
        // preferred width.
        panel.add(new JButton(new ExportTemplateAction(this, Messages.get(MessageKey.REPORT_CONTROLLER_EXPORT_TEMPLATE))), "split 2, growx 0");
        panel.add(new JButton(new ExportWithErrorCheckAction(this, Messages.get(MessageKey.OUTPUT_SETTINGS_CONTROLLER_OPEN_OUTPUT_FOLDER))), "growx 0");
        return panel;
    }

    @Override
    public void onShow() {
        // The hint is placed over the table built by createUI, so it needs the view to exist
        // first.
        if (conditions.anyFailed()) {
            HintDialog.show(new ItemHintAnchor(this, table, 500, MessageKey.HINT_REPORT_ERRORS_TITLE, MessageKey.HINT_REPORT_ERRORS_TEXT));
        }
    }

    /** The component the page's dialogs are placed over. */
    JComponent getAnchor() {
        // This is null until createUI has built the table.
        return table;
    }

    static WatermarkManager getManager(ItemOwner owner) {
        return owner.manager;
    }

    static ConditionList getConditions(ItemOwner owner) {
        return owner.conditions;
    }
}

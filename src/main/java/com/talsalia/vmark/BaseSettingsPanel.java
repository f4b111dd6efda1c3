package com.talsalia.vmark;

import javax.swing.Action;

import com.talsalia.vmark.watermark.WatermarkListener;
import com.talsalia.vmark.watermark.WatermarkManager;

/**
 * A settings page of the navigator over the model; it hears the model's events while it is shown.
 */
public abstract class BaseSettingsPanel extends Config implements WatermarkListener {
    public final WatermarkManager manager;
    protected final Host host;

    protected BaseSettingsPanel(WatermarkManager manager) {
        this.manager = manager;
        this.host = new Host();
    }

    @Override
    public void onShow() {
        manager.addListener(this);
    }

    @Override
    public void onHide() {
        manager.removeListener(this);
    }

    /** What the page gives its panel: the action that runs the batch, and the results page. */
    protected class Host {
        private final Action watermarkAction = new WatermarkAction(BaseSettingsPanel.this);

        public Action getWatermarkAction() {
            return watermarkAction;
        }

        public void showResults(ItemOwner results, boolean animate) {
            results.host = BaseSettingsPanel.this;
            navigator.showPage(results, animate);
        }
    }
}

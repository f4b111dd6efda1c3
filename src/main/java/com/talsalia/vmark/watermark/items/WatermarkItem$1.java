package com.talsalia.vmark.watermark.items;

import javax.swing.DefaultBoundedRangeModel;

class WatermarkItem$1
        extends DefaultBoundedRangeModel {


    static final
    long serialVersionUID = -5911404923926887605L;

    WatermarkItem$1(final WatermarkItem owningInstance, int value, int extent, int minimum, int maximum) {
        super(value, extent, minimum, maximum);
        this.owningInstance = owningInstance;
    }

    // Snaps values lying within 10 of a multiple of 45 onto that multiple.
    @Override
    public
    void setValue(int value) {
        int colorsInCenter = WatermarkItem.getPrimaryFlowFlag();
        if (value % 45 < 10) {
            value -= (value % 45);
            if (colorsInCenter != 0) {
                super.setValue(value);
                return;
            }
        }
        if (value % 45 > 35) {
            value += (45 - (value % 45));
        }
        super.setValue(value);
    }
    private final 
    WatermarkItem owningInstance;
}

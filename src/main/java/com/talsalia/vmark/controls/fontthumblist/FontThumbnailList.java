/*
 * A circle-list UI whose cells are drawn by a FontCellRenderer that createPainter supplies.
 */
package com.talsalia.vmark.controls.fontthumblist;

import com.talsalia.vmark.controls.CirclePainter;
import com.talsalia.vmark.controls.CircleListUI;

public class FontThumbnailList extends CircleListUI {

    @Override
    protected CirclePainter createPainter() {
        return new FontCellRenderer();
    }
}

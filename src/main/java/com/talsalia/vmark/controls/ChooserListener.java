/*
 * Callbacks for a chooser opening, closing, selecting an index and refreshing.
 */
package com.talsalia.vmark.controls;

public interface ChooserListener {
    void onOpen();

    void onClose();

    void onSelect(int index);

    void onRefresh();
}

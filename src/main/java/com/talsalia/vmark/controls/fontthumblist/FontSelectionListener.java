/*
 * Receives notice when the chosen font changes or the selection is cleared.
 */
package com.talsalia.vmark.controls.fontthumblist;

public interface FontSelectionListener {

    void onFontChanged();

    void onCleared();
}

package com.talsalia.vmark.controls;

/**
 * Listener of a thumbnail list: a cell was clicked, or the selection changed.
 *
 * @param <T> value type of the list's cells
 */
public interface ValueListener<T> {
    /** The cell holding this value was clicked. */
    void onValue(T value);

    /** The selection of the list changed (it may now be empty). */
    void onCleared();
}

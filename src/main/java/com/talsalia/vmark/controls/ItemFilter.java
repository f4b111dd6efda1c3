package com.talsalia.vmark.controls;

/**
 * Item filter interface
 *
 * @param <T> Item type
 */
public interface ItemFilter<T> {
    /**
     * Check if item is accepted
     *
     * @param item Item to check
     * @return true if accepted, false otherwise
     */
    boolean accepts(T item);

    /**
     * Get filter order
     *
     * @return Order value
     */
    int getOrder();
}

/*
 * Holds shared layout sizes, cursors and a background color, computed once at class load with
 * UiScale.scale applied to pixel sizes. It also holds a mutable shared Notifier array reached
 * through a getter and setter.
 */
package com.talsalia.vmark.controls;

import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.UiScale;

import java.awt.Color;
import java.awt.Cursor;

public class UiConstants
{
    public static final int gap;
    public static final int smallGap;
    public static final int panelWidth;
    public static final String paddingSpec;
    public static final int padding;
    public static final int rowHeight;
    public static final Cursor defaultCursor;
    public static final Cursor handCursor;
    public static final Color backgroundColor;
    // Shared array whose presence selects the regular branches elsewhere.
    private static Notifier[] items;
    
    static {
        gap = UiScale.scale(15);
        // Created with five null slots; QualityOption checks only whether this reference is null.
        final Notifier[] items = new Notifier[5];
        padding = UiScale.scale(10);
        setItems(items);
        smallGap = UiScale.scale(5);
        // Must follow the assignments of padding and gap, and yields padding, gap, padding, gap;
        // for example 10 and 15 give "10 15 10 15".
        paddingSpec = UiConstants.padding + " " + UiConstants.gap + " " + UiConstants.padding + " " + UiConstants.gap;
        panelWidth = UiScale.scale(200);
        rowHeight = UiScale.scale(40);
        defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        handCursor = new Cursor(Cursor.HAND_CURSOR);
        backgroundColor = new Color(200, 200, 200);
    }
    
    /**
     * Replaces the shared reference, which changes the branch QualityOption takes for every option
     * built afterwards.
     */
    public static void setItems(final Notifier[] items) {
        UiConstants.items = items;
    }
    
    public static Notifier[] getItems() {
        return items;
    }
}

package com.talsalia.vmark.controls.wedit

import com.talsalia.vmark.watermark.items.GroupedWatermarkItem
import com.talsalia.vmark.watermark.items.WatermarkItem

// Looks for the very same instance among the items and the members of grouped items.
fun isOwnedItem(items: List<WatermarkItem>, item: WatermarkItem): Boolean {
    for (listItem in items) {
        if (listItem === item) return true
        if (listItem is GroupedWatermarkItem) {
            if (listItem.items.any { it === item })
                return true
        }
    }

    return false
}

// Looks for an equal item among the items and the members of grouped items.
fun findEqualItem(items: List<WatermarkItem>, item: WatermarkItem): WatermarkItem? {
    for (listItem in items) {
        if (listItem == item) return listItem
        if (listItem is GroupedWatermarkItem) {
            val i = listItem.items.firstOrNull { it == item }
            if (i != null)
                return i
        }
    }

    return null
}

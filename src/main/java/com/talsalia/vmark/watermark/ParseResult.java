package com.talsalia.vmark.watermark;

import com.talsalia.vmark.watermark.items.WatermarkItem;

/**
 * One entry parsed from a template spec: the item and the index of its closing bracket.
 */
class ParseResult {
    final WatermarkParser owner;
    WatermarkItem item;
    int end;

    ParseResult(WatermarkParser owner) {
        this.owner = owner;
    }
}

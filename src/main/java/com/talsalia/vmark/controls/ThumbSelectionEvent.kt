package com.talsalia.vmark.controls

/**
 * A thumbnail chosen ([chosen] true, [thumb] its value) or the choice given up ([chosen] false).
 */
class ThumbSelectionEvent(val chosen: Boolean, val thumb: String?)

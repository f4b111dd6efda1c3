package com.talsalia.vmark.watermark.items

import java.awt.Color

/**
 * An item whose colour the colour chooser and the "apply to all" button set.
 */
interface ColorTarget {
    var color: Color
}

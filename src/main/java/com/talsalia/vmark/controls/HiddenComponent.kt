package com.talsalia.vmark.controls

import java.awt.Component

/**
 * A child of a HUD container taken out while a CollapsiblePanel is open, with the layout
 * constraints it is put back with.
 */
internal data class HiddenComponent(val component: Component, val constraints: Any?, val kept: Boolean)

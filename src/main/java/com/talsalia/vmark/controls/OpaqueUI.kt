/*
 * Watermark edit UI that turns the component non-opaque on install and leaves paintBg empty, so
 * whatever lies behind shows through.
 */
package com.talsalia.vmark.controls

import com.talsalia.vmark.controls.wedit.WatermarkEditUI

import java.awt.Graphics2D

import javax.swing.JComponent

class OpaqueUI internal constructor() : WatermarkEditUI() {
    override fun installUI(component: JComponent) {
        super.installUI(component)
        component.isOpaque = false
    }

    override fun paintBg(component: JComponent, d: Graphics2D) {}
}

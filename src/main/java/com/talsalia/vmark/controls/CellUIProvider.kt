/*
 * Circle list UI with no background painting that draws its cells with a GrayCirclePainter
 * instead.
 */
package com.talsalia.vmark.controls

import java.awt.Graphics

import javax.swing.JComponent

class CellUIProvider internal constructor() : CircleListUI() {
    override fun paintBackground(graphics: Graphics, component: JComponent) {}
    protected override fun createPainter(): CirclePainter {
        return GrayCirclePainter()
    }
}

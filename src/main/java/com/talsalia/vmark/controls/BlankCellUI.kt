/*
 * Circle list UI that paints no background and draws its cells with a plain CirclePainter.
 */
package com.talsalia.vmark.controls

import java.awt.Graphics

import javax.swing.JComponent

internal class BlankCellUI : CircleListUI() {
    override fun paintBackground(graphics: Graphics, component: JComponent) {}
    override fun createPainter(): CirclePainter {
        return CirclePainter()
    }
}

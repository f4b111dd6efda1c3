/*
 * CircleListUI variant that paints no background behind the cells and draws each cell with a
 * LabelCirclePainter.
 */
package com.talsalia.vmark.controls;

import java.awt.Graphics;

import javax.swing.JComponent;

public class LabelCircleListUI extends CircleListUI
{
    @Override
    protected void paintBackground(final Graphics graphics, final JComponent component) {
    }
    
    @Override
    protected CirclePainter createPainter() {
        return new LabelCirclePainter();
    }
}

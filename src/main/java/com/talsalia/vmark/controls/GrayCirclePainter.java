/*
 * CirclePainter variant that replaces the UIManager border colour with a fixed dark gray.
 */
package com.talsalia.vmark.controls;

import java.awt.Color;

public final class GrayCirclePainter extends CirclePainter
{
    public GrayCirclePainter() {
        super();
        this.borderColor = new Color(0x555555);
    }
}

/*
 * Callback contract for drawing onto a Graphics2D, given the WatermarkEdit it paints for; both
 * arguments are declared not null.
 */
package com.talsalia.vmark.controls.wedit;

import java.awt.Graphics2D;

import org.jetbrains.annotations.NotNull;

@kotlin.Metadata(mv = {1, 1, 9}, bv = {1, 0, 2}, k = 1, d1 = "", d2 = {"Lcom/talsalia/vmark/controls/wedit/c;", "", "paint", "", "g", "Ljava/awt/Graphics2D;", "we", "Lcom/talsalia/vmark/controls/wedit/WatermarkEdit;", "core"})
public interface Painter {
    void paint(@NotNull Graphics2D g, @NotNull WatermarkEdit we);
}

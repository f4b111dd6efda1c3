package com.talsalia.vmark.controls;

import java.awt.Dimension;

import com.talsalia.vmark.UiScale;
import com.talsalia.vmark.watermark.items.BackgroundFilter;
import com.talsalia.vmark.watermark.items.DropShadowFilter;
import com.talsalia.vmark.watermark.items.GlassFilter;
import com.talsalia.vmark.watermark.items.GradientFilter;
import com.talsalia.vmark.watermark.items.WarpFilter;
import com.talsalia.vmark.watermark.items.WatermarkRenderer;

/**
 * List of effects shown as preview thumbnails: a first cell for "no effect" (null), then the effects
 * of one kind (their layer count; -1 lists all). One cell is always selected; listeners hear of each
 * change of the selection (onCleared).
 */
public class RenderGate extends VirtualScrollPanel<WatermarkRenderer> {
    private static boolean open;

    public RenderGate(final int kind) {
        super(new ItemImageLoader());
        getLayout().setMinGap(UiConstants.smallGap);
        items.setCellWidth(UiScale.scale(48));
        setKind(kind);
        setInitialized(false);
    }

    /**
     * Lists the effects whose layer count is the kind (-1: all of them), after the "no effect" cell.
     */
    public void setKind(final int kind) {
        clearItems();
        insertItem(0, null);
        for (final WatermarkRenderer effect : createEffects()) {
            if (kind < 0 || effect.getLayerCount() == kind)
                insertItem(items.size(), effect);
        }
        if (getSelectedIndex() < 0)
            items.setSelectedIndex(0);
        revalidate();
        repaint();
    }

    // One of each effect, in their default look
    private static WatermarkRenderer[] createEffects() {
        return new WatermarkRenderer[] {
            new BackgroundFilter(),
            new DropShadowFilter(),
            new GradientFilter(),
            new GlassFilter(),
            new WarpFilter()
        };
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet())
            return super.getPreferredSize();
        final int gap = getLayout().getMinGap();
        final int cell = items.thumbSize();
        final int width = UiConstants.panelWidth;
        final int columns = Math.max(1, (width - gap) / (cell + gap));
        final int rows = Math.max(1, (items.size() + columns - 1) / columns);
        return new Dimension(width, rows * (cell + gap) + gap);
    }

    public static boolean isOpen() {
        return open;
    }

    public static void setOpen(final boolean value) {
        open = value;
    }
}

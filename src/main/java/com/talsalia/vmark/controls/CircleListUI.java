/*
 * Paints a VirtualScrollPanel as a grid of circular thumbnails. After painting the background,
 * paint asks the panel's ThumbGridLayout for the range of visible cells and their sizes, gaps and
 * scroll offset. It then walks that range row by row, handing each ImageModel to the CirclePainter
 * inside a graphics copy translated to the cell. Subclasses change the look by overriding
 * paintBackground or createPainter.
 */
package com.talsalia.vmark.controls;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.imaging.BufferedImages;

public class CircleListUI extends ComponentUI
{
    /**
     * Set in installUI and cleared in uninstallUI, so paint works only while this UI is installed.
     */
    protected VirtualScrollPanel<?> target;
    public final CirclePainter circlePainter;
    
    public CircleListUI() {
        // createPainter runs during construction, so an override must not rely on fields of its
        // own subclass, which are not yet initialized.
        this.circlePainter = this.createPainter();
    }
    
    @Override
    public void installUI(final JComponent component) {
        super.installUI(component);
        // The cast means this UI can only be installed on a VirtualScrollPanel; any other
        // component throws ClassCastException.
        this.target = (VirtualScrollPanel<?>)component;
        this.target.setOpaque(true);
        // A fully transparent background makes paintBackground skip the solid fill and use
        // BufferedImages.paintBackground instead.
        this.target.setBackground(new Color(0, 0, 0, 0));
    }
    
    @Override
    public void uninstallUI(final JComponent component) {
        super.uninstallUI(component);
        this.target = null;
    }
    
    @Override
    public void paint(final Graphics graphics, final JComponent component) {
        this.paintBackground(graphics, component);
        final Notifier[] checkpoint = VirtualScrollPanel.getCheckpoint();
        final ThumbGridLayout layout = this.target.getLayout();
        // With a cell width of zero no cell can be placed, so only the background is painted.
        if (layout.getCellWidth() == 0) {
            return;
        }
        int x = layout.getHorizontalGap();
        // Top of the first visible row in component coordinates. Example: vertical gap 8, top
        // inset 0, 3 scrolled rows of height 100 and scroll value 320 give y = 8 + 300 - 320 =
        // -12, so that row starts 12 px above the top edge.
        int y = layout.getVerticalGap() + this.target.getInsets().top + layout.getNumberOfScrolledRows() * layout.getRowHeight() - layout.getScrollValue();
        int column = 0;
        final int selectedIndex = this.target.items.getSelectedIndex();
        for (int index = layout.getIndexOfFirstVisibleCell(); index <= layout.getIndexOfLastVisibleCell(); ++index) {
            final ImageModel imageModel = this.target.items.getItem(index);
            // The copy's origin is the cell's top-left corner, so the painter always draws at 0,0
            // with the cell's size; it is disposed in the finally block even if painting throws.
            final Graphics2D graphics2D = (Graphics2D)graphics.create(x, y, layout.getCellWidth(), layout.getCellHeight());
            // Cells that cross the top or bottom edge get a clip that limits drawing to the
            // visible part of the cell.
            if (y < 0 || y + layout.getCellHeight() >= component.getHeight()) {
                final Rectangle clip = new Rectangle(0, 0, layout.getCellWidth(), layout.getCellHeight());
                clipEdges: {
                    if (y < 0) {
                        // With y = -12 the clip moves down by 13 to y 13, and its height shrinks
                        // by 13.
                        clip.y -= y - 1;
                        clip.height += y - 1;
                        if (checkpoint == null) {
                            break clipEdges;
                        }
                    }
                    if (y + layout.getCellHeight() >= component.getHeight()) {
                        // Example: component height 500, y 450, cell height 100 cut the clip
                        // height by 50, so only the upper half is drawn.
                        clip.height -= y + layout.getCellHeight() - component.getHeight();
                    }
                }
                graphics2D.setClip(clip);
            }
            try {
                this.circlePainter.paint(graphics2D, imageModel, layout.getCellWidth(), layout.getCellHeight(), index == selectedIndex);
            }
            finally {
                graphics2D.dispose();
            }
            // After the last cell in a row, x returns to the left gap and y moves down one row
            // height.
            if (column == layout.getNumberOfCellsInARow() - 1) {
                column = 0;
                x = layout.getHorizontalGap();
                y += layout.getRowHeight();
                if (y >= this.target.getHeight()) {
                    if (checkpoint == null) {
                        return;
                    }
                    ++column;
                    x += layout.getCellWidth() + layout.getHorizontalGap();
                }
            }
            else {
                ++column;
                x += layout.getCellWidth() + layout.getHorizontalGap();
            }
            if (checkpoint != null) {
                break;
            }
        }
    }
    
    /**
     * When the background colour has any opacity the whole component is filled with it; otherwise
     * BufferedImages.paintBackground draws the background.
     */
    protected void paintBackground(final Graphics graphics, final JComponent component) {
        final Notifier[] checkpoint = VirtualScrollPanel.getCheckpoint();
        if (component.getBackground().getAlpha() != 0) {
            graphics.setColor(component.getBackground());
            graphics.fillRect(0, 0, component.getWidth(), component.getHeight());
            if (checkpoint == null) {
                return;
            }
        }
        BufferedImages.paintBackground((Graphics2D)graphics, component);
    }
    
    protected CirclePainter createPainter() {
        return new CirclePainter();
    }
}

/*
 * A strip component that splits its width into one cell per sample in a FontSampleSet and draws
 * each sample fitted into its cell, with the selected cell boxed. Selection follows the mouse: at
 * alpha 255 the strip listens to itself, hovering over a cell makes it the selected index and
 * tells the FontSelectionListener, and a click reports a font change and then a clear. Any other
 * alpha fades the drawing and detaches the listeners. Colours and border width come from UIManager
 * keys read in the constructor, and a shared FontDescriptor lookup key, when set, stops painting
 * after the first sample.
 */
package com.talsalia.vmark.controls.fontthumblist;

import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.imaging.BufferedImages;
import com.talsalia.vmark.imaging.ColorUtils;
import com.talsalia.vmark.imaging.GeometryUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class FontThumbnailStrip extends JComponent implements MouseListener, MouseMotionListener {

    /**
     * Opacity used for the background and ink; only at 255 does the strip track the mouse.
     */
    private int alpha;
    private FontSampleSet model;
    /**
     * Records whether this strip is registered as its own mouse listener, so the listeners are
     * removed only when they were added.
     */
    private boolean listening;

    private final FontSelectionListener listener;
    private final Color borderColor;
    private final int borderWidth;
    private final Color selectionColor;

    /**
     * Six strings set by the static initializer: a UIManager key prefix at index 0, key suffixes
     * at 2, 3 and 5, a drawing argument at 1 and a lookup key at 4.
     */
    private static final String[] uiKeys;

    static {
        String[] keys = new String[6];
        // The first call fills slots from 0 and returns the next free slot, where the second call
        // carries on.
        int n = unpack("y\277V\270\203\314?Z\263L\243\242\207\002~\261", 13, 87, keys, 0);
        unpack("M\257Z\270\245\313\013M\257Z\270\245\313\024F\244\\\264\005\\\264Z\265\260\011\\\245D\271\243\315*@\256", 6, 71, keys, n);
        uiKeys = keys;
    }

    /* splits a run of encoded strings, each after the first prefixed by its length */
    private static int unpack(String packed, int length, int seed, String[] out, int n) {
        int pos = 0;
        while (true) {
            out[n++] = decode(packed.substring(pos, pos + length), seed);
            pos += length;
            if (pos >= packed.length())
                return n;
            length = packed.charAt(pos++);
        }
    }

    /**
     * Uses the same scheme as FontListLoader's decode but with its own mask table.
     */
    private static String decode(String s, int seed) {
        char[] cs = s.toCharArray();
        for (int ii = 0; ii < cs.length; ++ii) {
            int mask;
            switch (ii % 7) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 135;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 155;
                    break;
                case 4:
                    mask = 135;
                    break;
                case 5:
                    mask = 254;
                    break;
                default:
                    mask = 4;
                    break;
            }
            cs[ii] = (char) (cs[ii] ^ (seed ^ mask));
        }
        return new String(cs).intern();
    }

    public FontThumbnailStrip(FontSelectionListener listener) {
        this.listener = listener;
        FontDescriptor.getLookupKey();

        setOpaque(false);
        // Alpha starts at 0, so this call does run; with model still null, selectAt turns index -1
        // into 0, which equals getSelectedIndex(), and it stops before it touches the model.
        setAlpha(255);

        // Each UIManager key is the prefix joined to one suffix entry.
        String prefix = uiKeys[0];
        borderColor = UIManager.getColor(prefix + uiKeys[2]);
        borderWidth = UIManager.getInt(prefix + uiKeys[3]);
        selectionColor = UIManager.getColor(prefix + uiKeys[5]);

        // With no current Notifier, a lookup key is installed, which changes how FontListLoader
        // removes duplicates and how this strip paints.
        if (Notifier.current() == null)
            FontDescriptor.setLookupKey(uiKeys[4]);
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int value) {
        String key = FontDescriptor.getLookupKey();

        // Returning on an unchanged value keeps the listeners from being added twice.
        if (alpha == value)
            return;

        alpha = value;

        if (value == 255) {
            addMouseListener(this);
            addMouseMotionListener(this);
            listening = true;

            // Reaching 255 attaches the listeners and at once selects the cell under the pointer,
            // converted from screen to strip coordinates.
            Point pt = MouseInfo.getPointerInfo().getLocation();
            SwingUtilities.convertPointFromScreen(pt, this);
            selectAt(pt);

            // Without a lookup key the method stops here; with one, control falls through and the
            // listeners just added are removed again.
            if (key == null) {
                repaint();
                return;
            }
        }

        if (listening) {
            removeMouseListener(this);
            removeMouseMotionListener(this);
            listening = false;
        }
        repaint();
    }

    public void setFontDescriptor(FontDescriptor fd) {
        // The identity check skips building a new FontSampleSet for the descriptor already shown;
        // null clears the model.
        if (model != null && FontSampleSet.getDescriptor(model) == fd)
            return;

        model = (fd != null) ? new FontSampleSet(this, fd) : null;

        repaint();
    }

    public int getSelectedIndex() {
        return (model == null) ? 0 : model.getSelectedIndex();
    }

    public int getStyleIndex() {
        return (model == null) ? 0 : model.getStyleIndex();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        String key = FontDescriptor.getLookupKey();
        // Works on a copy of the Graphics so hint, colour and stroke changes stay local, and
        // finally disposes it on the early returns as well.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(ColorUtils.withAlpha(Color.white, alpha));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            // The white background is filled at the current alpha even when there is no model.
            g2.fillRect(0, 0, getWidth(), getHeight());
            if (model == null)
                return;

            Color inkColor = ColorUtils.withAlpha(Color.black, alpha);
            for (int ii = 0, count = model.getCount(); ii < count; ++ii) {
                Rectangle r = getCellBounds(ii);
                g2.setColor(inkColor);
                BufferedImages.drawFitted(g2, model.fontAt(ii), r, uiKeys[1]);

                // With a lookup key set, only the first sample is drawn and no selection box
                // appears.
                if (key != null)
                    return;

                if (ii == getSelectedIndex()) {
                    // Insets the cell by half the border width on each axis (2 for a width of 4)
                    // before filling and stroking the box.
                    GeometryUtils.insetRectangle(r, borderWidth / 2, borderWidth / 2);
                    g2.setColor(selectionColor);
                    g2.fillRect(r.x, r.y, r.width, r.height);
                    g2.setColor(borderColor);
                    g2.setStroke(new BasicStroke(borderWidth));
                    g2.drawRect(r.x, r.y, r.width, r.height);
                }

                if (key != null)
                    return;
            }
        } finally {
            g2.dispose();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // indexAt gives -1 only when there is no model, so a click on a populated strip fires
        // onFontChanged and then onCleared, in that order.
        if (indexAt(e.getPoint()) >= 0) {
            listener.onFontChanged();
            listener.onCleared();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        repaint();
        // selectAt ignores this unless alpha is 255.
        selectAt(e.getPoint());
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (alpha == 255) {
            repaint();
            selectAt(e.getPoint());
        }
    }

    private void selectAt(Point pt) {
        if (alpha != 255)
            return;
        // The listener hears only real changes: a point that maps to the current index returns
        // early, and -1 with no model becomes 0, which matches getSelectedIndex().
        int ix = indexAt(pt);
        if (ix < 0)
            ix = 0;
        if (ix == getSelectedIndex())
            return;
        model.setSelectedIndex(ix);
        listener.onFontChanged();
    }

    private Rectangle getCellBounds(int ix) {
        if (model == null)
            return new Rectangle();

        int divisor = model.getCount();
        int width = getWidth() / divisor;
        int height = getHeight();
        // Each x is ix times the full width divided by the count, so rounding does not add up, and
        // the last cell stretches to the right edge: width 100 with 3 cells gives x 0, 33, 66 and
        // widths 33, 33, 34.
        Rectangle r = new Rectangle(ix * getWidth() / divisor, 0, width, height);

        if (ix == divisor - 1)
            r.width = getWidth() - r.x;

        return r;
    }

    private int indexAt(Point pt) {
        if (model == null)
            return -1;

        // Only x is checked, and points left or right of the strip clamp to the first or last
        // cell.
        int count = model.getCount();
        if (pt.x < 0)
            return 0;
        if (pt.x >= getWidth())
            return count - 1;
        // For x 70 in width 100 with 3 cells this gives 210 / 100 = 2; min keeps the result within
        // the last index.
        return Math.min(pt.x * count / getWidth(), count - 1);
    }
}

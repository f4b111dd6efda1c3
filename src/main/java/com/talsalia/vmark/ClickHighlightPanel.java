/*
 * Darkens the frame with a translucent layer that leaves a circular hole around the spot the hint
 * dialog points at, and outlines that hole with a dark ring and a light ring. It also works out
 * where the hint's content sits relative to the hole. The fade level comes from the inherited
 * alpha and maxAlpha fields, and a mouse release hides the dialog only once the fade-in is
 * complete. Two strings are decoded once at class load: the first names the close action in the
 * action map, and the second is passed to Notifier.show.
 */
package com.talsalia.vmark;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;

class ClickHighlightPanel extends AnimatedOverlayPanel implements MouseListener {

    /**
     * Filled once by the static initializer; it has two slots, and indexes 0 and 1 are read.
     */
    private static final String[] strings;

    final HintDialog controller;

    // Decodes the string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        // Packed as length-prefixed chunks: the first chunk's length is the initial chunkLength of
        // 13, and the character right after each decoded chunk gives the next chunk's length.
        // Example: offset goes from -1 to 0, characters 0..12 are decoded, offset becomes 13,
        // source.charAt(13) becomes the next length, and the next pass starts at offset 14.
        String source = "\324\224\\Z\347N\003\225\201UG\370J&\323\213W\\\253\\\022\324\225W\010\374G\023\327\207\031G\375J\010\327\203@[\253N\010\336\302]A\370N\030\327\207]";
        int sourceLength = "\324\224\\Z\347N\003\225\201UG\370J&\323\213W\\\253\\\022\324\225W\010\374G\023\327\207\031G\375J\010\327\203@[\253N\010\336\302]A\370N\030\327\207]".length();
        char chunkLength = '\r';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chunk = source.substring(offset, offset + chunkLength).toCharArray();
            int chunkSize = chunk.length;
            int pos = 0;
            int limit = chunkSize;
            char[] buffer = chunk;
            int seed = 247;
            int state;
            if (chunkSize <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int seedCopy = seed;
                    char[] target = buffer;
                    int index = pos;
                    while (true) {
                        char[] out = target;
                        int outIndex = index;
                        int currentSeed = seedCopy;
                        char current = target[index];
                        int mask;
                        switch (pos % 7) {
                            case 0:
                                mask = 76;
                                break;
                            case 1:
                                mask = 21;
                                break;
                            case 2:
                                mask = 206;
                                break;
                            case 3:
                                mask = 223;
                                break;
                            case 4:
                                mask = 124;
                                break;
                            case 5:
                                mask = 216;
                                break;
                            default:
                                mask = 141;
                                break;
                        }
                        // The per-character key is seed ^ mask, with mask chosen by pos % 7; at
                        // pos 0 it is 247 ^ 76 = 187.
                        out[outIndex] = (char) (current ^ (currentSeed ^ mask));
                        pos++;
                        if (seed != 0) {
                            break;
                        }
                        seedCopy = seed;
                        target = buffer;
                        index = seed;
                    }
                    state = 1;
                    continue;
                }
                int limitCopy = limit;
                char[] unusedBuffer = buffer;
                int unusedSeed = seed;
                limit = limitCopy;
                if (limitCopy <= pos) {
                    String text = new String(buffer).intern();
                    int unusedLimit = limit;
                    decoded[count++] = text;
                    // decoded has two slots, so the source must carry exactly two chunks.
                    if ((offset += chunkLength) < sourceLength) {
                        chunkLength = source.charAt(offset);
                        break;
                    }
                    strings = decoded;
                    break outer;
                }
                state = 0;
            }
        }
    }

    public ClickHighlightPanel(HintDialog controller, JFrame frame, int alpha) {
        super(controller, frame, alpha);
        this.controller = controller;
        getActionMap().put(strings[0], new CloseAction(this, controller));
        addMouseListener(this);
    }

    @Override
    protected int computeTop(Dimension contentSize) {
        int top;
        int frameHeight = frame.getContentPane().getHeight();
        boolean overlaysDisabled = OverlayHost.isGloballyDisabled();
        // Position 1 pins the content to the bottom of the content pane and position 2 to the top;
        // any other value places it relative to the highlighted circle.
        switch (HintDialog.getPlacement(controller).getHintPosition()) {
            case 1:
                top = frameHeight - contentSize.height;
                break;

            case 2:
                top = 0;
                break;

            default:
                Point point = HintDialog.getPlacement(controller).getLocation();
                int radius = HintDialog.getPlacement(controller).getSize();
                int padding = 10;
                // Tries below the circle first, with a 10-pixel gap. Example: frame height 600,
                // content 200, circle at y 450 with radius 30: 490 + 200 overflows by 90, so it
                // tries above at 450 - 30 - 10 - 200 = 210, which fits.
                top = point.y + radius + padding;
                if (top + contentSize.height > frameHeight) {
                    top = top + contentSize.height - frameHeight;  // beyond the height of the main window
                    int overflowHeight = top;
                    top = point.y - radius - padding - contentSize.height;
                    // If above does not fit either, the side that overflows less wins. With y 250,
                    // radius 30 and content 500, below overflows by 190 and above by 290, so the
                    // content is bottom-aligned at 600 - 500 = 100, or set to 0 when overlays are
                    // globally disabled.
                    if (top < 0) {
                        if (-top > overflowHeight) {
                            return overlaysDisabled ? 0 : (frameHeight - contentSize.height);
                        }
                        top = 0;
                    }
                }
                break;
        }
        return top;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Releases during a fade are ignored, so the dialog closes only from a fully shown
        // overlay.
        if (alpha != maxAlpha) {
            return;
        }
        alpha = maxAlpha;
        repaint();
        controller.setVisible(false);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Point hPoint = HintDialog.getPlacement(controller).getLocation();
        int hRadius = HintDialog.getPlacement(controller).getSize();
        g2.setColor(new Color(0, 0, 0, alpha));
        // Even-odd winding turns the circle into a hole in the full-panel rectangle, so the dark
        // fill leaves the highlighted spot clear.
        Path2D bg = new Path2D.Float(Path2D.WIND_EVEN_ODD);
        bg.append(new Rectangle2D.Float(0, 0, getWidth(), getHeight()), false);
        // The bounding box is 2r + 1 wide so the circle centres on the point; r 20 gives a
        // 41-pixel square starting at x - 20.
        bg.append(new Ellipse2D.Float(hPoint.x - hRadius, hPoint.y - hRadius, hRadius * 2 + 1, hRadius * 2 + 1), false);
        g2.fill(bg);
        g2.setStroke(new BasicStroke(10.0f));

        g2.setColor(new Color(0, 0, 0, alpha / 2));
        g2.drawOval(hPoint.x - hRadius, hPoint.y - hRadius, hRadius * 2 + 1, hRadius * 2 + 1);
        g2.setStroke(new BasicStroke(7.0f));
        // White opacity spans 0..255 whatever maxAlpha is: with maxAlpha 180 and alpha 90 it is 90
        // * 255 / 180 = 127.
        g2.setColor(new Color(255, 255, 255, alpha * 255 / maxAlpha));
        boolean overlaysDisabled = OverlayHost.isGloballyDisabled();

        g2.drawOval(hPoint.x - hRadius, hPoint.y - hRadius, hRadius * 2 + 1, hRadius * 2 + 1);
        if (overlaysDisabled) {
            Notifier.show(strings[1]);
        }
    }
}

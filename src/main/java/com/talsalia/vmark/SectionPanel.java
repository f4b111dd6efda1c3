/*
 * Lays out a header label and one content component with MigLayout, and paints a thin line near
 * the top and bottom edges. Collapsing freezes the panel: setCollapsed captures an image of the
 * current layout, doLayout stops laying out children, and paint draws that image scaled. Expanding
 * drops the image and revalidates. When OverlayHost is globally disabled no snapshot is kept, and
 * when it is not enabled normal painting runs after the image.
 */
package com.talsalia.vmark;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import com.talsalia.vmark.controls.ComponentImages;
import com.talsalia.vmark.controls.UiConstants;
import com.talsalia.vmark.imaging.BufferedImages;

import net.miginfocom.swing.MigLayout;

/**
 * Panel with a header label and separator lines above and below; while collapsed it can paint a snapshot image
 * instead of its children.
 */
@SuppressWarnings({"WeakerAccess", "unused", "serial"})
class SectionPanel extends JPanel {
    final OverlayHost owner;
    // Color of the two separator lines, looked up from UIManager at construction.
    protected final Color borderColor;
    protected final JLabel headerLabel;
    protected boolean collapsed;
    // Image taken when the panel collapses. It is null while expanded or when no snapshot is kept,
    // and it is flushed before being dropped.
    private BufferedImage snapshot;
    private static final String[] strings;

    static {
        // Five strings filled at class init by XOR with a part key and a seven-step mask, read in
        // chunks that each follow a length character across two packed parts. They serve as
        // UIManager keys and MigLayout constraints.
        String[] decoded = new String[5];
        int count = 0;
        String packed = "\225wf\255\213'\303\222np\253\3112\323\256mf\231\210(\316\013\255sb\257\313f\335\250nt\247\025\225wf\255\213'\303\222np\253\311*\323\264d@\260\213)\310";
        int packedLength = "\225wf\255\213'\303\222np\253\3112\323\256mf\231\210(\316\013\255sb\257\313f\335\250nt\247\025\225wf\255\213'\303\222np\253\311*\323\264d@\260\213)\310".length();
        char chunkLength = '\u0015';
        int position = -1;
        int key = 130;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // each character is xor-ed with the part key and a mask repeating every 7 characters
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 131;
                        break;
                    case 2:
                        mask = 129;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 196;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "?\353\3540H\345P7\361\345(\027\345\015>\360\357+H\345^8\362\3643\024\345";
            packedLength = "?\353\3540H\345P7\361\345(\027\345\015>\360\357+H\345^8\362\3643\024\345".length();
            chunkLength = '\r';
            position = -1;
            key = 1;
            lastPart = true;
        }
        strings = decoded;
    }

    public SectionPanel(OverlayHost owner) {
        this.owner = owner;
        setOpaque(true);
        borderColor = UIManager.getColor(strings[2]);
        headerLabel = new JLabel();
        headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
        headerLabel.setFont(UIManager.getFont(strings[0]));
        // The layout constraint is completed with UiConstants.gap, and the 2-pixel top and bottom
        // border leaves room for the lines drawn at y=1 and height-1.
        setLayout(new MigLayout(strings[3] + UiConstants.gap));
        setBorder(new EmptyBorder(2, 0, 2, 0));
    }

    public void setContent(Component component) {
        // Replaces all children, so a second call swaps the content instead of adding another one,
        // and the header always comes first.
        removeAll();
        add(headerLabel, strings[1]);
        add(component, strings[4] + UiConstants.padding);
    }

    public void setHeaderText(String text) {
        headerLabel.setText(text);
    }

    public void setCollapsed(boolean collapsed) {
        boolean disabled = OverlayHost.isGloballyDisabled();
        if (this.collapsed == collapsed) return;
        // Layout runs before the capture while collapsed is still false, so the image shows the
        // current positions; after that, layout is skipped until the panel expands.
        if (collapsed) {
            doLayout();
            snapshot = ComponentImages.capture(this);
        }
        // Expanding always discards the snapshot. When globally disabled, a freshly captured one
        // is dropped at once, so the collapsed panel paints normally.
        if ((!collapsed || disabled) && snapshot != null) {
            snapshot.flush();
            snapshot = null;
        }
        this.collapsed = collapsed;
        // Layout was suppressed while collapsed, so expanding must revalidate and repaint to put
        // the children back in place.
        if (!collapsed) {
            revalidate();
            repaint();
        }
    }

    @Override
    public void doLayout() {
        if (!collapsed) super.doLayout();
    }

    @Override
    public void paint(Graphics g) {
        boolean enabled = OverlayHost.isEnabled();
        // With a snapshot and OverlayHost enabled only the image is painted; when not enabled, the
        // children are painted over it as well.
        if (snapshot != null) {
            BufferedImages.drawScaled(g, snapshot, 0, 0);
            if (enabled) return;
        }
        super.paint(g);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Color and stroke are restored because the same Graphics goes on to paint the border and
        // the children. For a 200x50 panel, the lines run from (0,1) to (199,1) and from (0,49) to
        // (199,49).
        Graphics2D g2 = (Graphics2D) g;
        // old settings
        Color color = g2.getColor();
        Stroke stroke = g2.getStroke();
        // thin stroke
        g2.setColor(borderColor);
        g2.setStroke(BufferedImages.STROKE);
        g2.drawLine(0, 1, getWidth() - 1, 1);
        g2.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
        // back to normal
        g2.setStroke(stroke);
        g2.setColor(color);
    }

}

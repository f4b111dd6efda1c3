/*
 * Hosts a content panel in an animated glass pane laid over a JFrame, so it works as a dialog
 * inside the window. The glass pane is created lazily on the first show. At that point it receives
 * the content panel and any action set earlier, and is then installed on the frame. Hiding
 * animates the same glass pane out. forFrame finds the host again from a frame's current glass
 * pane, and a static flag holds a global disabled state.
 */
package com.talsalia.vmark;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JFrame;

public class OverlayHost {

    /**
     * Searches the application's windows for a JFrame and throws a RuntimeException when none is
     * found.
     */
    public static JFrame findFrame() {
        boolean disabled = isGloballyDisabled();
        for (Window window : Window.getWindows()) {
            if (window instanceof JFrame) {
                return (JFrame) window;
            }
            if (disabled) break;
        }
        throw new RuntimeException(fallbackMessage);
    }

    /**
     * Finds the host only while the frame's glass pane is one of the animated overlays. It returns
     * null otherwise, for example before any host was first shown on that frame.
     */
    public static OverlayHost forFrame(final JFrame frame) {
        if (frame.getGlassPane() instanceof AnimatedOverlayPanel) {
            return ((AnimatedOverlayPanel) frame.getGlassPane()).getDialog();
        }
        return null;
    }

    protected final JFrame frame;
    private boolean shown;
    protected final SectionPanel content;
    private Dimension minimumSize;

    private AnimatedOverlayPanel glassPane;
    /**
     * Holds the hide action set before the glass pane exists. It is copied into the glass pane
     * when that is created, and from then on the glass pane's field is the one read and written.
     */
    private Runnable pendingAction;

    public OverlayHost(JFrame frame) {
        this.frame = frame;
        content = createContent();
    }

    public boolean isVisible() {
        return shown;
    }

    public void setVisible(boolean value) {
        boolean enabled = isEnabled();
        // A repeated call with the current value does nothing, so a running animation is not
        // restarted.
        if (shown == value) return;
        shown = value;
        if (shown) {
            if (glassPane == null) {
                glassPane = createGlassPane();
                glassPane.onHidden = pendingAction;
                glassPane.add(content);
            }

            // The glass pane is installed on every show, not only on creation, because
            // setGlassPane is public and the frame may hold another pane by then.
            frame.setGlassPane(glassPane);
            glassPane.setVisibleAnimated(true, true);
            if (enabled) return;
        }
        // This line is never reached with a null glass pane. shown starts false, so a hide before
        // any show returns early at the equality check.
        glassPane.setVisibleAnimated(false, true);
    }

    /**
     * Reads from whichever holder is current, matching where setAction stores the action.
     */
    public Runnable getAction() {
        return (glassPane != null)
                ? glassPane.onHidden :
                pendingAction;
    }
    public void setAction(Runnable action) {
        boolean disabled = isGloballyDisabled();
        if (glassPane != null) {
            glassPane.onHidden = action;
            if (!disabled) return;
        }
        pendingAction = action;
    }

    public void addComponent(Component component) {
        content.setContent(component);
        // Clears the cached minimum size so the next measurement sees the new content.
        minimumSize = null;
    }

    public void addText(String text) {
        content.setHeaderText(text);
        minimumSize = null;
    }

    /**
     * Hook for subclasses; this class supplies no accept or cancel buttons.
     */
    protected JButton createAcceptButton() {
        return null;
    }
    protected JButton createCancelButton() {
        return null;
    }

    protected AnimatedOverlayPanel createGlassPane() {
        return new AnimatedOverlayPanel(this, frame, 200);
    }

    /**
     * This runs from the constructor, so an override here sees subclass fields that are not yet
     * initialised.
     */
    protected SectionPanel createContent() {
        return new AlignedSectionPanel(this);
    }

    /**
     * Measures the content's minimum size as if it filled the whole content pane. It temporarily
     * sets the bounds to the pane size, lays out, reads the minimum size, then restores the old
     * bounds and layout. The result is cached until addComponent or addText resets it.
     */
    private Dimension computeMinimumSize() {
        if (minimumSize == null) {
            Rectangle bounds = content.getBounds();
            content.setBounds(new Rectangle(new Point(), frame.getContentPane().getSize()));
            content.doLayout();
            minimumSize = content.getMinimumSize();
            content.setBounds(bounds);
            content.doLayout();
        }
        return minimumSize;
    }

    /**
     * Static package-level access to the private cached measurement.
     */
    static Dimension getMinimumSize(OverlayHost dialog) {
        return dialog.computeMinimumSize();
    }

    public static void setGloballyDisabled(boolean value) {
        globallyDisabled = value;
    }

    public static boolean isGloballyDisabled() {
        return globallyDisabled;
    }

    public static boolean isEnabled() {
        return !isGloballyDisabled();
    }

    private static boolean globallyDisabled = false;
    private static final String fallbackMessage;

    // Decodes the message of the exception thrown when no frame is open.
    static {
        char[] chars = "\377\001\332|\260\276\000\261$\274a\241\266\013".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 250;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 135;
                    break;
                case 4:
                    key = 84;
                    break;
                case 5:
                    key = 79;
                    break;
                default:
                    key = 250;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (148 ^ key));
            index++;
        } while (index < chars.length);
        fallbackMessage = new String(chars).intern();
    }
}

/*
 * Builds a hint panel from a left-aligned header, a read-only word-wrapped text area and a dismiss
 * label, replacing the header-plus-content layout of SectionPanel. Body text goes in through
 * setBodyText, and setContent is blocked. UI keys and layout constraints come from strings2,
 * filled once at class init. When the property named by strings2[0] fires while the panel has a
 * parent, that parent is registered as mouse listener on the text area, so the parent must
 * implement MouseListener.
 */
package com.talsalia.vmark;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import com.talsalia.vmark.controls.UiConstants;

/**
 * Hint panel with a header, a wrapped text body and a click-to-dismiss label.
 */
class DismissibleHintPanel extends SectionPanel {
    /**
     * The hint dialog given to the constructor, which is also passed to the superclass as owner.
     */
    final HintDialog dialog;
    private final JTextArea textArea;
    /**
     * Set once the parent is registered on the text area, so repeated property changes never add
     * it twice.
     */
    private boolean listenerAttached;

    public DismissibleHintPanel(HintDialog dialog) {
        super(dialog);
        this.dialog = dialog;
        headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
        Font textAreaFont = UIManager.getFont(strings2[2]);
        Font dismissFont = UIManager.getFont(strings2[5]);
        JLabel continueLabel = new JLabel(Messages.get(MessageKey.HINT_CLICK_TO_DISMISS));
        continueLabel.setFont(dismissFont);
        textArea = new JTextArea();
        // The text area is transparent, borderless, non-editable and non-focusable, so the body
        // shows as plain text on the panel background and not as an input.
        textArea.setOpaque(false);
        textArea.setBackground(null);
        textArea.setEditable(false);
        textArea.setBorder(null);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setFocusable(false);
        textArea.setFont(textAreaFont);
        // Drops any children set up by the superclass, then adds the three parts in order with
        // constraints from strings2; the constraint for the dismiss label is extended with
        // UiConstants.padding.
        removeAll();
        add(headerLabel, strings2[1]);
        add(textArea, strings2[3]);
        add(continueLabel, strings2[6] + UiConstants.padding);
    }

    public void setBodyText(String text) {
        textArea.setText(text);
    }

    @Override
    public void setContent(Component component) {
        // Always throws, because the layout is fixed in the constructor; body text must go through
        // setBodyText.
        throw new RuntimeException(strings2[4]);
    }

    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
        // Listeners are notified by super first. The attach step is skipped when it was already
        // done, for other property names, or while there is no parent yet. A parent that is not a
        // MouseListener throws ClassCastException at the cast.
        if (listenerAttached || !strings2[0].equals(propertyName) || getParent() == null) return;
        // add listener
        textArea.addMouseListener((MouseListener) getParent());
        // attach the listener only once
        listenerAttached = true;
    }

    private static final String[] strings2;

    static {
        // Fills the seven-slot array from two packed strings. Each chunk starts one past position,
        // and the character right after it holds the next chunk's length: the first chunk spans
        // chars 0 to 7, char 8 holds the next length, and that chunk starts at 9. When the first
        // string is used up, the second is loaded with its own first length and key, and the loop
        // ends after it.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "\334\277\363Y\353\372\031\317\013\332\243\377K\340\242V\312\243\361L\022\365\270\376H\310\357\030\330\275\276H\375\366\002\373\276\376H\025\332\243\377K\340\242V\312\274\371R\270\275F\215\375\260K\352\357\006";
        int packedLength = "\334\277\363Y\353\372\031\317\013\332\243\377K\340\242V\312\243\361L\022\365\270\376H\310\357\030\330\275\276H\375\366\002\373\276\376H\025\332\243\377K\340\242V\312\274\371R\270\275F\215\375\260K\352\357\006".length();
        char chunkLength = '\b';
        int position = -1;
        int key = 206;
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
                        mask = 115;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 242;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 184;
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
            packed = "\244\351\257\031\351\274H\202\364\244\003\275\377D\215\356\257\002\275\377E\211\240\262\010\275\025\244\351\257\031\231\276I\211\354\357\016\250\257S\205\357\257+\246\261S\016\236\351\246\005\275\363\007\213\341\261\031\246\257\007";
            packedLength = "\244\351\257\031\351\274H\202\364\244\003\275\377D\215\356\257\002\275\377E\211\240\262\010\275\025\244\351\257\031\231\276I\211\354\357\016\250\257S\205\357\257+\246\261S\016\236\351\246\005\275\363\007\213\341\261\031\246\257\007".length();
            chunkLength = '\u001a';
            position = -1;
            key = 159;
            lastPart = true;
        }
        strings2 = decoded;
    }
}

/*
 * Opens UpgradeDialog on the main frame's root pane with the fixed argument 4 and a string that
 * the static initializer decodes once at class load.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowMessageAction extends AbstractAction {

    /**
     * Set once by the static initializer and passed as the last argument to UpgradeDialog.show.
     */
    private static final String messageKey;

    final MainFrame window;

    final MainWindowBase owner;

    // Decodes the message strings
    static {
        // Decoded in place one character per pass: the state loop checks pos against the length
        // and, while characters remain, turns the one at pos back by XOR with seed ^ mask, with
        // mask picked by pos % 7. At pos 0 the key is 170 ^ 94 = 244.
        char[] chars = "\240E\253qih\022\225Y\267p,".toCharArray();
        int charCount = chars.length;
        int pos = 0;
        int limit = charCount;
        char[] buffer = chars;
        int seed = 170;
        int state;
        // A one-character array starts by decoding; a longer one starts at the length check.
        if (charCount <= 1) {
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
                            mask = 94;
                            break;
                        case 1:
                            mask = 135;
                            break;
                        case 2:
                            mask = 104;
                            break;
                        case 3:
                            mask = 168;
                            break;
                        case 4:
                            mask = 227;
                            break;
                        case 5:
                            mask = 164;
                            break;
                        default:
                            mask = 221;
                            break;
                    }
                    out[outIndex] = (char) (current ^ (currentSeed ^ mask));
                    pos++;
                    // seed stays 170, so this always breaks out after a single character.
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
                // Interned, so the string is the JVM's pooled instance for that text.
                String text = new String(buffer).intern();
                int unusedLimit = limit;
                messageKey = text;
                break;
            }
            state = 0;
        }
    }

    ShowMessageAction(MainWindowBase owner, MainFrame window) {
        this.owner = owner;
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        UpgradeDialog.show(window.getRootPane(), 4, messageKey);
    }

}

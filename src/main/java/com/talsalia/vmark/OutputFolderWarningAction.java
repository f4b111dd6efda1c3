/*
 * Shows a three-button dialog whose title and message come from the output-folder hint message
 * keys. The button texts are decoded once when the class loads and are handed to Dialogs in the
 * reverse of their stored order.
 */
package com.talsalia.vmark;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OutputFolderWarningAction extends AbstractAction {

    final MainWindowBase owner;

    final MainFrame window;

    /**
     * Three decoded entries, filled once by the static initializer.
     */
    private static final String[] labels;

    // Decodes the button texts
    static {
        String[] decoded = new String[3];
        int count = 0;
        // Length-prefixed chunks: the first chunk is 8 characters long, which is the initial
        // chunkLength, and the character right after each chunk gives the next chunk's length.
        // Trace: offset goes from -1 to 0, characters 0..7 are decoded, offset becomes 8,
        // charAt(8) is read as the next length, and the next pass starts at 9.
        String source = "?\217\205\337\352qhL\010?\217\205\337\352qhO\010?\217\205\337\352qhN";
        int sourceLength = "?\217\205\337\352qhL\010?\217\205\337\352qhO\010?\217\205\337\352qhN".length();
        char chunkLength = '\b';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chunk = source.substring(offset, offset + chunkLength).toCharArray();
            int chunkSize = chunk.length;
            int pos = 0;
            int limit = chunkSize;
            char[] buffer = chunk;
            int seed = 48;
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
                                mask = 77;
                                break;
                            case 1:
                                mask = 202;
                                break;
                            case 2:
                                mask = 193;
                                break;
                            case 3:
                                mask = 155;
                                break;
                            case 4:
                                mask = 181;
                                break;
                            case 5:
                                mask = 47;
                                break;
                            default:
                                mask = 120;
                                break;
                        }
                        // The key for each character is seed ^ mask, with mask picked by pos % 7;
                        // at pos 0 it is 48 ^ 77 = 125.
                        out[outIndex] = (char) (current ^ (currentSeed ^ mask));
                        pos++;
                        // seed never changes, so this exit is always taken and each pass of the
                        // state loop decodes exactly one character.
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
                    // decoded has three slots, so the source must hold exactly three chunks.
                    if ((offset += chunkLength) < sourceLength) {
                        chunkLength = source.charAt(offset);
                        break;
                    }
                    labels = decoded;
                    break outer;
                }
                state = 0;
            }
        }
    }

    OutputFolderWarningAction(MainWindowBase owner, MainFrame window) {
        this.owner = owner;
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Reversed copy: labels[2] becomes the first button and labels[0] the last; because a new
        // array is built, labels itself keeps its order.
        String[] buttons = new String[3];
        buttons[0] = labels[2];
        buttons[1] = labels[1];
        buttons[2] = labels[0];
        Dialogs dialog = new Dialogs(window, buttons);
        dialog.setTitleText(Messages.get(MessageKey.HINT_OUTPUT_FOLDER_INCORRECT_FOLDER_TITLE));
        dialog.setMessage(Messages.get(MessageKey.HINT_OUTPUT_FOLDER_ORIGINAL_FOLDER_TEXT));
        // Shown last, so the title and the message are already set when the dialog appears.
        dialog.setVisible(true);
    }

}

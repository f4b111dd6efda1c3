/*
 * Builds a sample grouped watermark item, a text item paired with an image item holding the
 * catalog's default image, and passes its map form to ErrorLogger.log under a key that the static
 * initializer decodes once at class load. After logging, the action may flip the enabled flag in
 * Settings.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.watermark.items.GroupedWatermarkItem;
import com.talsalia.vmark.watermark.items.ImageWatermarkItem;
import com.talsalia.vmark.watermark.items.ImageCatalog;
import com.talsalia.vmark.watermark.items.TextWatermarkItem;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;

class AddGroupedItemAction extends AbstractAction {

    final MainWindowBase owner;

    /**
     * Set exactly once by the static initializer below, then used as the first argument to
     * ErrorLogger.log.
     */
    private static final String storeKey;

    // Decodes the storage keys
    static {
        // Decoded in place one character per pass: state 1 checks pos against the length, and
        // state 0 turns the character at pos back by XOR with seed ^ mask, with mask picked by pos
        // % 7. At pos 0 that key is 145 ^ 33 = 176.
        char[] chars = "\327\200\036Za\037\273\220\233\005J|".toCharArray();
        int charCount = chars.length;
        int pos = 0;
        int limit = charCount;
        char[] buffer = chars;
        int seed = 145;
        int state;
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
                            mask = 33;
                            break;
                        case 1:
                            mask = 99;
                            break;
                        case 2:
                            mask = 224;
                            break;
                        case 3:
                            mask = 190;
                            break;
                        case 4:
                            mask = 128;
                            break;
                        case 5:
                            mask = 235;
                            break;
                        default:
                            mask = 78;
                            break;
                    }
                    out[outIndex] = (char) (current ^ (currentSeed ^ mask));
                    pos++;
                    // seed stays 145, so this exit is always taken and each pass decodes exactly
                    // one character.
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
                // intern returns the JVM's pooled instance for this text.
                String text = new String(buffer).intern();
                int unusedLimit = limit;
                storeKey = text;
                break;
            }
            state = 0;
        }
    }

    AddGroupedItemAction(MainWindowBase owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TextWatermarkItem text = new TextWatermarkItem();
        boolean wasEnabled = Settings.isEnabled();
        ImageWatermarkItem image = new ImageWatermarkItem();
        image.setImage(ImageCatalog.getDefaultImage());
        // Raw Map type: the entry types come from toMap and are not checked here.
        Map groupDump = new GroupedWatermarkItem(text, image).toMap();
        ErrorLogger.log(storeKey, groupDump);
        if (Notifier.current() == null) {
            Settings.setEnabled(!wasEnabled);
        }
    }

}

/*
 * Lets the user pick an image file and hands it to a ChooserController. On each action it opens a
 * file dialog with a localized title and image filter, starting in the directory held in
 * defaultDir. It passes the first returned entry, as a string, to the controller's openImage, and
 * does nothing if the dialog returns no entries.
 */
package com.talsalia.vmark.controls.wedit;

import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.Messages;
import com.talsalia.vmark.util.IO;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

@kotlin.Metadata(mv = {1, 1, 9}, bv = {1, 0, 2}, k = 3, d1 = "", d2 = {"<anonymous>", "", "it", "Ljava/awt/event/ActionEvent;", "kotlin.jvm.PlatformType", "actionPerformed"})
final class OpenImageAction implements ActionListener {
    final ChooserController panel;
    private static final String defaultDir;

    OpenImageAction(ChooserController chooserController) {
        this.panel = chooserController;
    }

    // Decodes the obfuscated string constant
    static {
        // Each char is XORed with 8 ^ key, where key cycles through seven values by index modulo
        // 7, and the result is interned once when the class loads.
        char[] chars = "\230\266\261\037\357\254S\223\262\204\004\312\245W\206".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 252;
                    break;
                case 1:
                    key = 223;
                    break;
                case 2:
                    key = 202;
                    break;
                case 3:
                    key = 99;
                    break;
                case 4:
                    key = 174;
                    break;
                case 5:
                    key = 201;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (8 ^ key));
            index++;
        } while (index < chars.length);
        defaultDir = new String(chars).intern();
    }

    @Override
    public final void actionPerformed(ActionEvent it) {
        Vector v = IO.showOpenDialog(Messages.get(MessageKey.PICTURES_CONTROLLER_OPEN_DIALOG_TITLE), defaultDir, Messages.get(MessageKey.OPEN_DIALOG_FILTER_IMAGES), false, true, false);
        // Only the first entry is used, so any further entries are ignored.
        if (v.size() > 0) {
            this.panel.openImage(v.get(0).toString());
        }
    }
}

/*
 * Action that asks the user for a file through IO.chooseFile and saves the owner manager's
 * watermarks there with WatermarkLoader.saveWatermarks.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.util.IO;
import com.talsalia.vmark.watermark.WatermarkLoader;

import java.awt.event.ActionEvent;
import java.nio.file.Path;

import javax.swing.AbstractAction;

@SuppressWarnings("unused")
class ExportTemplateAction extends AbstractAction {
    final ItemOwner owner;

    ExportTemplateAction(ItemOwner owner, String text) {
        this.owner = owner;
        super(text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // IO.chooseFile gets the dialog title, the filter string and its description; a null path
        // ends the action without saving anything.
        final Path path = IO.chooseFile(Messages.get(MessageKey.REPORT_CONTROLLER_EXPORT_TEMPLATE_DIALOG_TITLE), templateFilter, Messages.get(MessageKey.OPEN_DIALOG_FILTER_TEMPLATES));
        if (path == null) return;
        WatermarkLoader.saveWatermarks(ItemOwner.getManager(owner), path);

    }

    /**
     * Filled once at class init from four characters. Each one is XORed with 197 and with the mask
     * for its position, so only the first four masks apply.
     */
    private static final String templateFilter;
    static {
        char[] chars = "\010\213\376i".toCharArray();
        int index = 0;
        // each character is xor-ed with the key and a mask repeating every 7 characters
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 227;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 216;
                    break;
                case 4:
                    mask = 27;
                    break;
                case 5:
                    mask = 220;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (197 ^ mask));
            index++;
        } while (index < chars.length);
        templateFilter = new String(chars).intern();
    }

}

/*
 * Loader that turns font descriptors into preview tasks for its owning cell and hands them to the
 * base loader's execute method. At construction it reads a preference saying whether to prefer a
 * fallback font, and looks up that font among the UIManager defaults. If UIManager has none, it
 * falls back to a fresh WatermarkLookAndFeel's defaults. FontPreviewTask reads both settings
 * through the static accessors, and createTask yields nothing until setOwner has been called.
 */
package com.talsalia.vmark.controls.fontthumblist;

import com.talsalia.vmark.WatermarkLookAndFeel;
import com.talsalia.vmark.controls.AbstractImageLoader;
import com.talsalia.vmark.controls.ResultCallback;
import com.talsalia.vmark.controls.TaskBatch;
import com.talsalia.vmark.controls.ThumbGridLayout;
import com.talsalia.vmark.util.IO;

import java.awt.Font;
import java.util.prefs.Preferences;

import javax.swing.UIManager;

public class FontThumbFactory extends AbstractImageLoader<FontDescriptor> {

    private FontThumbCell owner;
    private boolean preferFallback;
    private Font fallbackFont;

    public FontThumbFactory() {
        super(1);
        Preferences prefs = IO.getPreferences();
        // The preference defaults to false when it has not been stored.
        preferFallback = prefs.getBoolean(prefKeys[0], false);
        fallbackFont = UIManager.getFont(prefKeys[1]);
        // If asking a new WatermarkLookAndFeel's defaults throws, the stack trace is printed and
        // fallbackFont stays null.
        if (fallbackFont == null) {
            try {
                fallbackFont = new WatermarkLookAndFeel().getDefaults().getFont(prefKeys[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOwner(FontThumbCell owner) {
        this.owner = owner;
    }

    @Override
    public TaskBatch createTask(FontDescriptor key, int size, ResultCallback<FontDescriptor> callback) {
        // Without an owner, or when the owner rejects the descriptor, no task starts and null is
        // returned. The size argument is not used.
        if (owner != null && owner.accepts(key)) {
            FontPreviewTask task = createTask(key, callback);
            execute(task);
            return new TaskBatch(task);
        }
        return null;
    }

    FontPreviewTask createTask(FontDescriptor key, ResultCallback<FontDescriptor> callback) {
        // The owner's layout is captured when the task is created, so the task renders at the cell
        // size in effect when it was queued.
        ThumbGridLayout currentLayout = owner.getLayout();
        return new FontPreviewTask(this, key, callback, currentLayout);
    }

    /**
     * Static accessors let FontPreviewTask read this factory's private settings.
     */
    static boolean isPreferFallback(FontThumbFactory factory) {
        return factory.preferFallback;
    }

    static Font getFallbackFont(FontThumbFactory factory) {
        return factory.fallbackFont;
    }

    private final static String[] prefKeys;

    // Splits the packed block of obfuscated constants; each following entry is prefixed by its length.
    static {
        String[] keys = new String[2];
        String packed = ",kR\216\276<{%wY\210\323'm9pY\227\273;z>J]\227\230'\030\014kR\216\276<{%wY\210\3232u&h^\233\236?R%jH";
        int count = 0;
        int pos = 0;
        // The first entry is 27 characters long, and each later entry is preceded by one character
        // giving its length. The loop stops once pos reaches the end of the packed string.
        int length = '\u001b';
        while (true) {
            keys[count++] = decode(packed.substring(pos, pos + length));
            pos += length;
            if (pos >= packed.length()) {
                break;
            }
            length = packed.charAt(pos);
            pos++;
        }
        // Entry 0 is the preference key read for preferFallback, and entry 1 the font key looked
        // up for fallbackFont.
        prefKeys = keys;
    }

    // Restores an obfuscated string constant; the first character is always processed.
    private static String decode(String encoded) {
        // Each character is XORed with 144 combined with one of seven values, chosen by its
        // position modulo 7.
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 218;
                    break;
                case 1:
                    key = 148;
                    break;
                case 2:
                    key = 172;
                    break;
                case 3:
                    key = 106;
                    break;
                case 4:
                    key = 109;
                    break;
                case 5:
                    key = 196;
                    break;
                default:
                    key = 132;
                    break;
            }
            // Applying the same XOR again restores the input, so the transformation is its own
            // inverse.
            chars[i] = (char) (chars[i] ^ (144 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}

package com.talsalia.vmark.controls.fontthumblist;

import java.awt.Font;
import java.util.Vector;

class FontSampleSet {

    private final FontDescriptor fontDescriptor;
    final FontThumbnailStrip owner;
    private Vector<Integer> indices;
    private int selectedIndex;

    public FontSampleSet(FontThumbnailStrip owner, FontDescriptor descriptor) {
        this.owner = owner;
        fontDescriptor = descriptor;
    }

    public int getCount() {
        ensureIndices();
        return indices.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex < 0) selectedIndex = 0;
        if (selectedIndex >= getCount()) selectedIndex = 0;
        this.selectedIndex = selectedIndex;
    }

    // index of the selected sample's style among the family's styles
    public int getStyleIndex() {
        ensureIndices();
        return indices.isEmpty() ? 0 : indices.get(selectedIndex);
    }

    public Font fontAt(int index) {
        ensureIndices();
        int i = indices.get(index);
        return fontDescriptor.getFont(i);
    }

    private void ensureIndices() {
        String key = FontDescriptor.getLookupKey();
        if (indices != null) return;
        indices = new Vector<Integer>();

        int first = fontDescriptor.indexOfStyle(lookupKeys[1]);
        int second = fontDescriptor.indexOfStyle(lookupKeys[2]);
        int third = fontDescriptor.indexOfStyle(lookupKeys[0]);
        int fourth = fontDescriptor.indexOfStyle(lookupKeys[3]);

        if (first >= 0) indices.add(first);
        if (second >= 0) indices.add(second);
        if (third >= 0) indices.add(third);
        if (fourth >= 0) indices.add(fourth);

        // Fill up with the remaining styles until six entries are collected.
        if (indices.size() < 6) {

            for (int iFont = 0, len = fontDescriptor.getStyles().length; iFont < len; iFont++) {
                if (!indices.contains(iFont) || key != null) {
                    indices.add(iFont);

                    if (indices.size() == 6) {
                        if (key == null) {
                            break;
                        }
                    }
                }

                if (key != null) {
                    break;
                }
            }
        }
    }

    static FontDescriptor getDescriptor(FontSampleSet set) {
        return set.fontDescriptor;
    }

    private static final String[] lookupKeys;

    static {
        String[] keys = new String[4];
        int count = unpack("\306\324\353e\344\205\007\335\305\355|\341\2072", '\u0006', 241, keys, 0);
        unpack("9;\022\231\0139;\022\231Y[\300\0328\027\236", '\u0004', 5, keys, count);
        lookupKeys = keys;
    }

    // Splits a packed block of obfuscated constants; each following entry is prefixed by its length.
    private static int unpack(String packed, int firstLength, int seed, String[] out, int count) {
        int pos = 0;
        int length = firstLength;
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length), seed);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    // Restores an obfuscated string constant; the first character is always processed.
    private static String decode(String encoded, int seed) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 248;
                    break;
                case 4:
                    key = 124;
                    break;
                case 5:
                    key = 23;
                    break;
                default:
                    key = 177;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}

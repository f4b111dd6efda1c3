/*
 * Builds, on a SwingWorker background thread, one list of system fonts and folder fonts sorted by
 * name with FontNameComparator. It then walks the merged vector from the end, comparing each
 * descriptor with the one after it, and drops one of each pair that shares a name. When
 * FontDescriptor reports a lookup key, the sorted list is returned with its duplicates kept.
 */
package com.talsalia.vmark.controls.fontthumblist;

import java.util.Vector;

import javax.swing.SwingWorker;

class FontListLoader extends SwingWorker<Vector<FontDescriptor>, Void> {

    /**
     * @return the system and folder fonts, sorted by name, with duplicate names removed
     */
    @Override
    protected Vector<FontDescriptor> doInBackground() throws Exception {

        Vector<FontDescriptor> mix = new Vector<>();
        // The key is read once; if it is non-null, the first loop pass returns the sorted list
        // unchanged.
        String key = FontDescriptor.getLookupKey();

        Vector<FontDescriptor> system = FontDescriptor.getSystemFonts();
        Vector<FontDescriptor> dynamic = FontDescriptor.getFolderFonts();

        mix.addAll(system);
        mix.addAll(dynamic);
        // Sorting first puts descriptors with equal names next to each other, which the
        // adjacent-pair check below relies on.
        mix.sort(new FontNameComparator());

        /* remove adjacent descriptors with the same name, mostly keeping the system font */
        for (int ii = mix.size() - 2; ii >= 0; --ii) {
            // Starting at size minus two compares the last two elements first, and with fewer than
            // two descriptors the body never runs; removing at ii or ii plus one only shifts
            // elements that were already compared.
            FontDescriptor fd0 = mix.get(ii);

            if (key != null)
                return mix;

            FontDescriptor fd1 = mix.get(ii + 1);
            if (fd0.getName().equals(fd1.getName())) {

                // For the reserved name the rule is reversed: a system descriptor at ii is dropped
                // in favour of the one after it, otherwise the later one goes, and continue skips
                // the general rule.
                if (reservedName.equals(fd0.getName())) {
                    if (fd0 instanceof SystemFontDescriptor)
                        mix.remove(ii);
                    else
                        mix.remove(ii + 1);
                    continue;
                }

                // In the general case a system descriptor at ii wins over its neighbour, while a
                // non-system one at ii is removed and its neighbour kept.
                if (fd0 instanceof SystemFontDescriptor) {
                    mix.remove(ii + 1);
                    if (key != null)
                        mix.remove(ii);
                } else
                    mix.remove(ii);
            }
        }

        return mix;
    }

    /**
     * Built once at class load by the decode routine below.
     */
    private static final String reservedName = decode("_\014\265\350r\351\333H\010\261\372", 18);

    /**
     * Each char is XORed with the seed XORed with a mask picked by position modulo 7, so for seed
     * 18 the first char uses 18 ^ 9 = 27; the result is interned, so it can be compared by
     * identity.
     */
    private static String decode(String s, int seed) {
        char[] cs = s.toCharArray();
        for (int ii = 0; ii < cs.length; ++ii) {
            int mask;
            switch (ii % 7) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 205;
                    break;
                case 3:
                    mask = 155;
                    break;
                case 4:
                    mask = 54;
                    break;
                case 5:
                    mask = 142;
                    break;
                default:
                    mask = 233;
                    break;
            }
            cs[ii] = (char) (cs[ii] ^ (seed ^ mask));
        }
        return new String(cs).intern();
    }
}

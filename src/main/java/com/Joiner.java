/*
 * Joins character sequences with a delimiter and skips the empty ones. It makes two passes over
 * the same iterable: the first sums lengths to size the builder, and the second appends each part
 * followed by the delimiter. The trailing delimiter is then cut off.
 */
package com;

import java.util.Arrays;

public class Joiner {

    private static final String emptyPartMessage;

    public static String join(CharSequence delimiter, Iterable<? extends CharSequence> parts) {
        int joinedLength = 0;

        for (CharSequence part : parts) {
            if (part.length() == 0) {
                continue;
            }
            // Counts one delimiter per non-empty part, one more than the result needs; for "," and
            // parts "a", "", "bc" this gives 5, while the result "a,bc" has 4 characters.
            joinedLength += part.length() + delimiter.length();
        }

        StringBuilder result = new StringBuilder(joinedLength);

        for (CharSequence value : parts) {
            if (value.length() == 0) continue;
            result.append(value).append(delimiter);
        }

        // Removes the trailing delimiter; if no part is non-empty, the builder stays empty and ""
        // is returned.
        if (result.length() > 0) {
            result.setLength(result.length() - delimiter.length());
        }

        return result.toString();
    }

    public static String join(String delimiter, String[] values) {
        return join(delimiter, Arrays.asList(values));
    }

    // Decodes the stored message.
    static {
        char[] chars = "\323\014\254\241\337H\023\327\023\250\246\206\011\021\323A\257\276\317\030\023\323\005".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 169;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 29;
                    break;
                case 4:
                    mask = 110;
                    break;
                case 5:
                    mask = 160;
                    break;
                default:
                    mask = 171;
                    break;
            }
            // Each char is XORed with 200 combined with a mask that repeats every seven positions.
            chars[i] = (char) (chars[i] ^ (200 ^ mask));
            i++;
        } while (i < chars.length);
        emptyPartMessage = new String(chars).intern();
    }
}

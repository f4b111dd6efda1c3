/*
 * Maps a fraction from 0 to 1 onto an eased fraction whose rate climbs linearly across the left
 * taper, holds steady in the middle and drops linearly across the right taper, with the result
 * clamped to 0 to 1. The constructor checks the two tapers against each other before storing them.
 * A static block fills a private string table used for exception messages and for toString. A
 * static shared key is read by the constructor and set by toString, in step with Notifier's table.
 */
package app.window;

import org.jdesktop.core.animation.timing.Interpolator;
import com.surelogic.Immutable;
import com.surelogic.RegionEffects;
import com.talsalia.vmark.Notifier;

@Immutable
public class TrapezoidWindow implements Interpolator {
    private final double leftTaper;
    private final double rightTaper;

    public TrapezoidWindow(double leftTaper, double rightTaper) {
        // The key is read before validation; the static block has already set it, so it is null
        // here only if setSharedKey(null) ran since.
        String key = getSharedKey();
        if (leftTaper < 0 || leftTaper > 1) {
            throw new IllegalArgumentException(String.format(strings[9], strings[8], leftTaper));
        }
        if (rightTaper < 0 || rightTaper > 1) {
            throw new IllegalArgumentException(String.format(strings[9], strings[3], rightTaper));
        }
        // Rejects overlapping tapers: 0.6 with 0.5 sums to 1.1 and fails, while a sum of exactly 1
        // passes.
        if (leftTaper > 1 - rightTaper) {
            throw new IllegalArgumentException(String.format(strings[5], strings[8], leftTaper, rightTaper, strings[7], 1 - rightTaper));
        }
        if (rightTaper > 1 - leftTaper) {
            throw new IllegalArgumentException(String.format(strings[5], strings[3], rightTaper, leftTaper, strings[4], 1 - leftTaper));
        }
        this.leftTaper = leftTaper;
        this.rightTaper = rightTaper;
        if (key == null) {
            Notifier.setTable(strings[6]);
        }
    }

    @Override
    @RegionEffects("reads Instance")
    public double interpolate(double point) {
        if (leftTaper == 0 && rightTaper == 0) {
            return point;
        }
        // Scales the trapezoid's area to 1; tapers 0.2 and 0.2 give 1 / 0.8 = 1.25.
        double weight = 1 / (1 - leftTaper / 2 - rightTaper / 2);
        if (point < leftTaper) {
            // Equals weight * point^2 / (2 * leftTaper); with tapers 0.2 and 0.2, point 0.1 gives
            // 0.03125.
            point *= weight * (point / leftTaper) / 2;
        }
        else {
            if (point > 1 - rightTaper) {
                double excess = point - (1 - rightTaper);
                // Mirrors the left ramp, so at point 1 the bracket is 1 - leftTaper/2 -
                // rightTaper/2 and the result is exactly 1.
                point = weight * (1 - leftTaper / 2 - rightTaper + excess * (2 - excess / rightTaper) / 2);
            }
            else {
                // With tapers 0.2 and 0.2, point 0.5 gives 1.25 * 0.4 = 0.5.
                point = weight * (point - leftTaper / 2);
            }
        }
        if (point < 0) {
            return 0;
        }
        if (point > 1) {
            return 1;
        }
        return point;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(TrapezoidWindow.class.getSimpleName()).append(strings[2]).append(leftTaper).append(strings[0])
                .append(rightTaper).append(')');
        String result = builder.toString();
        if (Notifier.getTable() == null) {
            // The shared key is set only while Notifier has no table, and only after the
            // description text is built.
            setSharedKey(strings[1]);
        }
        return result;
    }

    public static void setSharedKey(String shared) {
        TrapezoidWindow.sharedKey = shared;
    }

    public static String getSharedKey() {
        return sharedKey;
    }

    private static String sharedKey;

    private static final String[] strings;

    // Decodes the string table: two packed blocks of length-prefixed chunks, each XOR-masked with its own key.
    static {
        String[] array = new String[10];
        int index = 0;
        String packed = "tL\241\371\335\325\303\014\015\243\365\310\200\006/\005\275\364\325\312\013p\000\266\366\316\351\326(\011\241\255\013\012\005\264\370\316\235\3039\034\266\342\0124\011\265\344\232\311\326(\011\241";
        int packedLength = packed.length();
        // '\r' is 13, the first chunk's length; each later chunk's length is the char just before
        // that chunk.
        char chunkLength = '\r';
        setSharedKey("");
        int key = 187;
        boolean lastBlock = false;
        int position = -1;

        while (true) {
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ (i % 7 != 0 ? (i % 7 != 1 ? (i % 7 != 2 ? (i % 7 != 3 ? (i % 7 != 4 ? (i % 7 != 5 ? 12 : 6) : 1) : 43) : 104) : 215) : 227)));
                i++;
            } while (i < chars.length);
            array[index++] = new String(chars).intern();

            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // When the first block is used up, the second is loaded with its own length and key;
            // running out again ends the loop.
            if (lastBlock) {
                break;
            }
            packed = "#A\255\353\312\321\217&[\376\356\211\214\233c\022\371\246\205\215\3117\022\240\356\301\315\333`\022\245\353\227\312\305&F\345\257\220\303\200u\022\250\340\326\205\307\005rS\375\253\226\013t[\352\246\220\303\235gB\350\274\012JW\353\272\304\227\210vW\377&#A\255\353\312\321\217&[\376\356\212\214\235&E\344\272\214\212\207&F\345\253\304\221\210hU\350\356\277\323\3057o\243";
            packedLength = packed.length();
            chunkLength = '1';
            position = -1;
            key = 229;
            lastBlock = true;
        }

        strings = array;
    }
}

package com.talsalia.vmark.watermark;

import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.imaging.ImageInfo;
import com.talsalia.vmark.watermark.items.GroupedWatermarkItem;
import com.talsalia.vmark.watermark.items.ImageCatalog;
import com.talsalia.vmark.watermark.items.ImageWatermarkItem;
import com.talsalia.vmark.watermark.items.TextWatermarkItem;
import com.talsalia.vmark.watermark.items.WatermarkItem;

import java.util.Vector;

/**
 * Parser of a query representation used to store and construct watermark layers.
 */
public class WatermarkParser extends WatermarkTemplate {

    private final String spec;

    /**
     * Initializes a new instance of {@link WatermarkParser} for a template that needs edition 2.
     */
    public WatermarkParser(String spec) {
        this(spec, 2);
    }

    /**
     * Initializes a new instance of {@link WatermarkParser} for a template that needs the given edition.
     */
    public WatermarkParser(String spec, int licenseType) {
        super(licenseType);

        this.spec = spec;

        if (spec.length() == 0) throw wrapError(new RuntimeException(emptySpecError));
    }

    /**
     * Generates a new watermark items from the template applied on the target.
     *
     * @return An array of new watermark items.
     */
    @Override
    public WatermarkItem[] apply(ImageInfo imageInfo) {
        var result = parseEntry(spec, 0);
        var watermark = result.item;

        try {
            if (watermark instanceof ImageCallback awareItem) {

                // Set image parameters for the watermark item
                awareItem.accept(imageInfo);
            }
        } catch (RuntimeException ex) {
            throw wrapError(ex);
        }

        // Initialize default percent-dependent parameters: the spec counts in pixels of a picture
        // whose shorter side is 1000 pixels
        double unit = Math.min(imageInfo.getWidth(), imageInfo.getHeight()) / 1000.0;
        if (unit > 0) {
            watermark.setX(watermark.getX() * unit);
            watermark.setY(watermark.getY() * unit);
            watermark.setScale(watermark.getScale() * unit);
        }
        watermark.fitTo(imageInfo.getWidth(), imageInfo.getHeight());

        return new WatermarkItem[]{watermark};
    }

    /**
     * Parses a string with group of watermark items.
     *
     * @param spec A string to parse.
     * @return An instance of A group of watermark items.
     */
    private WatermarkItem parseGroup(String spec) {

        // Parse all the items and create a parent group item
        var items = parseItems(spec, 0);

        return new GroupedWatermarkItem(items);
    }

    /**
     * Parses a string with a sequence of watermark items.
     *
     * @return An array of watermark items.
     */
    private WatermarkItem[] parseItems(String spec, int start) {
        var results = new Vector<WatermarkItem>();
        var i = start;

        while (i < spec.length()) {
            var result = parseEntry(spec, i);
            results.add(result.item);

            // Calculate the shift index for the next item, skipping the separator
            i = result.end + 1;
            i++;
        }

        // Construct the array with all the processed items
        var items = new WatermarkItem[results.size()];
        for (var j = 0; j < results.size(); j++) {
            items[j] = results.get(j);
        }

        return items;
    }

    /**
     * Parses a single entry from a watermarks layer representation.
     *
     * @return An instance of {@link ParseResult} with parsed entry details.
     */
    ParseResult parseEntry(String spec, int index) {
        var flag = WatermarkTemplate.getFlag();

        // Check if the starting character matches to expected pattern
        if (spec.charAt(index) != '[') {
            throw wrapError(new RuntimeException(badCharError + index));
        }

        if (spec.charAt(index + 2) != ':') {
            throw wrapError(new RuntimeException(badCharError + (index + 2)));
        }

        // Find index of the closing bracket for current entry
        var i = findClosingBracket(spec, index);
        if (i < 0) {
            throw wrapError(new RuntimeException(unclosedEntryError + index));
        }

        // Extract content of the current entry
        var content = spec.substring(index + 3, i);

        WatermarkItem wm;
        switch (spec.charAt(index + 1)) {
            case 't':
                // Parse a text watermark item
                wm = parseTextItem(content);
                break;

            case 'i':
                // Parse an image watermark item
                wm = parseImageItem(content);
                break;

            case 'g':
                // Create a new group watermark item instance
                wm = parseGroup(content);
                break;

            default:
                throw wrapError(new RuntimeException(
                unknownKindError + spec.charAt(index + 1) + positionLabel + (index + 1)));
        }

        var result = new ParseResult(this);
        result.item = wm;
        result.end = i;

        if (Notifier.current() != null) {
            return result;
        }

        WatermarkTemplate.setFlag(!flag);

        // Return a new instance of parsing result
        return result;
    }

    /**
     * Parses a string with settings of an image-typed watermark item.
     *
     * @param spec A string to parse.
     * @return An instance of A watermark item.
     */
    private WatermarkItem parseImageItem(String spec) {
        var watermark = new ImageWatermarkItem();

        // Select default image at first
        watermark.setImage(ImageCatalog.getDefaultImage());

        if (spec == null || spec.equals("")) return watermark;

        var values = spec.split(";");

        if (values.length > 0) {
            var x = Double.parseDouble(values[0]);
            watermark.setX(x);
        }

        if (values.length > 1) {
            var y = Double.parseDouble(values[1]);
            watermark.setY(y);
        }

        if (values.length > 2) {
            var nScale = Double.parseDouble(values[2]);
            watermark.setScale(nScale);
        }

        return watermark;
    }

    /**
     * Parses a string with settings of a text-typed watermark item.
     *
     * @param spec A string to parse.
     * @return An instance of A watermark item.
     */
    private WatermarkItem parseTextItem(String spec) {
        var watermark = new TextWatermarkItem();

        var values = spec.split(";");

        if (values.length > 0) {
            var x = Double.parseDouble(values[0]);
            watermark.setX(x);
        }

        if (values.length > 1) {
            var y = Double.parseDouble(values[1]);
            watermark.setY(y);
        }

        if (values.length > 2) {
            watermark.setText(values[2]);
        }

        if (values.length > 3) {
            String styleName = strings[1];
            var style = values[3];
            switch (style.hashCode()) {
                case 98:
                    if (style.equals("b")) styleName = strings[10];
                    break;
                case 105:
                    if (style.equals("i")) styleName = strings[3];
                    break;
                case 3143:
                    if (style.equals(strings[11])) styleName = strings[4];
                    break;
                case 3353:
                    if (style.equals(strings[5])) styleName = strings[4];
                    break;
            }
            watermark.setStyleIndex(Math.max(0, watermark.getFont().indexOfStyle(styleName)));
        }

        if (values.length > 4) {
            var scale = Float.parseFloat(values[4]);
            watermark.setScale(scale);
        }

        return watermark;
    }

    /**
     * Finds an index of the related closing bracket ']' in the current spec entry.
     */
    private int findClosingBracket(String spec, int index) {

        if (spec.charAt(index) != '[') {
            throw wrapError(new RuntimeException(notAtBracketError));
        }

        var i = index;
        var groups = 0;

        while (i < spec.length()) {
            var sym = spec.charAt(i);

            if (sym == '[') {
                groups++;
            }

            if (sym == ']') {
                groups--;

                if (groups == 0) {
                    // Write index of the closing bracket and exit the loop
                    return i;
                }
            }

            i++;
        }

        return -1;
    }

    private static final String[] strings = decodeStrings();

    private static final String emptySpecError = strings[6];
    private static final String unknownKindError = strings[7];
    private static final String badCharError = strings[0];
    private static final String unclosedEntryError = strings[8];
    private static final String notAtBracketError = strings[2];
    private static final String positionLabel = strings[9];

    private static String[] decodeStrings() {
        String[] buffer = new String[12];
        int offset = 0;
        String seed = "ur\027\265)\371\331Cy\013\256:\241\230R+\007tn\036\264$\340\213!rc\034\341-\357\215TrY\245'\344\212\006e\026\265h\362\215Gy\015\341?\350\215N+^\232o\006o\177\030\255!\342\013dd\025\245h\310\215Gg\020\242\002Oi\032rc\034\341<\344\224Vg\030\265-\241\212Vn\032\341!\362\331Cf\011\2651\023se\022\257'\366\227\006b\015\244%\241\215_{\034\341o hdY\242$\356\212Oe\036\341o\334\336\006m\026\263h\365\221C+\034\257<\363\200\006j\015\341\005\001+\030\265h";
        int length = seed.length();
        int chunkSize = 16;
        int position = -1;
        while (true) {
            int key = 45;
            position++;
            String item = seed.substring(position, position + chunkSize);
            boolean lastSeed = false;
            while (true) {
                // XOR every character with the key and a rotating table value
                char[] chunk = item.toCharArray();
                int index = 0;
                do {
                    int update = switch (index % 7) {
                        case 0 -> 11;
                        case 1 -> 38;
                        case 2 -> 84;
                        case 3 -> 236;
                        case 4 -> 101;
                        case 5 -> 172;
                        default -> 212;
                    };
                    chunk[index] = (char) (chunk[index] ^ (key ^ update));
                    index++;
                } while (index < chunk.length);

                item = new String(chunk).intern();
                buffer[offset++] = item;
                position += chunkSize;

                if (lastSeed) {
                    if (position >= length) {
                        return buffer;
                    }
                    chunkSize = seed.charAt(position);
                } else {
                    if (position < length) {
                        chunkSize = seed.charAt(position);
                        break;
                    }
                    seed = "\326\326\247\027\002\366\320";
                    length = seed.length();
                    chunkSize = 4;
                    position = -1;
                }

                key = 159;
                position++;
                item = seed.substring(position, position + chunkSize);
                lastSeed = true;
            }
        }
    }

    private static RuntimeException wrapError(RuntimeException exception) {
        return exception;
    }

}

/*
 * Represents one selectable output format and quality pair with a display label. The static
 * initializer fills a label table through decode and mask. The constructor picks a label per
 * ImageFormat, appends a localized quality word for JPEG, and normalizes unlisted JPEG qualities
 * to 95. Equality ignores the label.
 */
package com.talsalia.vmark.controls;

import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.Messages;
import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.imaging.ImageFormat;

class QualityOption
{
    public ImageFormat format;
    public int quality;
    public String label;
    /**
     * Five slots filled at class load, read by index in the constructor's format switch.
     */
    private static final String[] labels;
    
    static {
        final String[] labels2 = new String[5];
        // The first call returns the next free slot, so the second call writes on right after it.
        int count = decode("\276^\212\003\273Z\234\004\266C\237N", 3, 25, labels2, 0);
        decode("\267E\203P\003\263B\202", 4, 6, labels2, count);
        labels = labels2;
    }
    
    /**
     * Decodes length-prefixed, XOR-masked strings from {@code data} into {@code target}
     * starting at {@code index}, and returns the next free index.
     */
    private static int decode(final String data, final int firstLength, final int key, final String[] target, int index) {
        int length = firstLength;
        int position = 0;
        while (true) {
            // Each piece is a substring of the current length, and a length running past the end
            // of data makes substring throw.
            final char[] chars = data.substring(position, position + length).toCharArray();
            int i = 0;
            // The do-while runs at least once, so every length must be at least 1 or chars[0] is
            // out of range.
            do {
                // Each character is XORed with the caller's key combined with a mask that cycles
                // through seven slots by position within the piece.
                chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
                i++;
            } while (i < chars.length);
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= data.length()) {
                return index;
            }
            // After the first piece, each length comes from the single character just before the
            // next piece.
            length = data.charAt(position);
            position++;
        }
    }
    
    /**
     * Slots 0 to 5 have their own values, and slot 6, the only other result of i % 7, takes the
     * default.
     */
    private static int mask(final int slot) {
        switch (slot) {
            case 0:
                return 229;
            case 1:
                return 10;
            case 2:
                return 195;
            case 3:
                return 16;
            case 4:
                return 129;
            case 5:
                return 115;
            default:
                return 41;
        }
    }
    
    public QualityOption(final ImageFormat format, final int quality) {
        // When the shared array is missing, each case falls through to the next one.
        final Notifier[] items = UiConstants.getItems();
        this.format = format;
        this.quality = quality;
        // A null format throws NullPointerException, as any enum switch does, and a format without
        // a case leaves label null.
        switch (this.format) {
            case ORIGINAL:
                this.label = Messages.get(MessageKey.IMAGE_FORMAT_ORIGINAL);
                if (items != null) {
                    break;
                }
            // Formats other than ORIGINAL take labels from the table: BMP 0, GIF 1, PNG 4, TIFF 3,
            // JPEG 2.
            case BMP:
                this.label = QualityOption.labels[0];
                if (items != null) {
                    break;
                }
            case GIF:
                this.label = QualityOption.labels[1];
                if (items != null) {
                    break;
                }
            case PNG:
                this.label = QualityOption.labels[4];
                if (items != null) {
                    break;
                }
            case TIFF:
                this.label = QualityOption.labels[3];
                if (items != null) {
                    break;
                }
            case JPEG:
                this.label = QualityOption.labels[2];
                break;
            default:
                break;
        }
        if (this.format == ImageFormat.JPEG) {
            switch (quality) {
                case 100:
                    this.label = this.label + " " + Messages.get(MessageKey.IMAGE_QUALITY_MAXIMUM);
                    if (items != null) {
                        break;
                    }
                case 95:
                    this.label = this.label + " " + Messages.get(MessageKey.IMAGE_QUALITY_SUPERB);
                    if (items != null) {
                        break;
                    }
                case 75:
                    this.label = this.label + " " + Messages.get(MessageKey.IMAGE_QUALITY_GOOD);
                    if (items != null) {
                        break;
                    }
                case 50:
                    this.label = this.label + " " + Messages.get(MessageKey.IMAGE_QUALITY_MEDIUM);
                    if (items != null) {
                        break;
                    }
                default:
                    // Any JPEG quality other than 100, 95, 75 or 50 is replaced, so a request for
                    // 80 becomes quality 95 labeled superb.
                    this.quality = 95;
                    this.label = this.label + " " + Messages.get(MessageKey.IMAGE_QUALITY_SUPERB);
                    break;
            }
        }
    }
    
    @Override
    public String toString() {
        return this.label;
    }
    
    @Override
    public boolean equals(final Object o) {
        // Only format and quality are compared, so JPEG options built with 80 and with 95 are
        // equal because both end at 95.
        if (o instanceof QualityOption) {
            final QualityOption qualityOption = (QualityOption)o;
            return qualityOption.format == this.format && qualityOption.quality == this.quality;
        }
        // For any argument that is not a QualityOption, Object identity gives false.
        return super.equals(o);
    }
}

package com.talsalia.vmark.watermark;

import com.talsalia.vmark.StringUtils;

public class WatermarkResult {
    public final String source;
    public final String output;
    public final String error;
    private static String sharedKey;

    public WatermarkResult(String source, String output, String error) {
        this.source = source;
        this.output = output;
        this.error = error;
    }

    public WatermarkResult(String raw) {
        String key = WatermarkResult.getSharedKey();
        int errorIndex = raw.indexOf(strings[1]);
        int outputIndex = raw.indexOf(strings[0]);
        if (errorIndex > 0 && key == null) {
            this.source = raw.substring(strings[2].length(), errorIndex);
            this.error = raw.substring(errorIndex + strings[1].length());
            this.output = null;
        } else {
            this.source = raw.substring(strings[2].length(), outputIndex);
            this.output = raw.substring(outputIndex + strings[0].length());
            this.error = null;
        }
    }

    public boolean hasError() {
        return !StringUtils.areEqual(this.error, "");
    }

    @Override
    public String toString() {
        return strings[2] + this.source + (this.hasError() ? strings[1] + this.error : strings[0] + this.output);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof WatermarkResult) {
            WatermarkResult other = (WatermarkResult)o;
            return StringUtils.areEqual(other.source, this.source) && StringUtils.areEqual(other.output, this.output) && StringUtils.areEqual(other.error, this.error);
        }
        return false;
    }

    public static void setSharedKey(String sharedKey) {
        WatermarkResult.sharedKey = sharedKey;
    }

    public static String getSharedKey() {
        return WatermarkResult.sharedKey;
    }

    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] table = new String[3];
        int count = 0;
        WatermarkResult.setSharedKey(null);
        String data = "C*?0\222\005C6#/\222\013#Wpk\301\2554\027WB.";
        int dataLength = data.length();
        char chunkLength = '\u0005';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 251;
                        break;
                    case 1:
                        mask = 143;
                        break;
                    case 2:
                        mask = 154;
                        break;
                    case 3:
                        mask = 150;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 192;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (152 ^ mask));
                pos++;
            } while (pos < chars.length);
            table[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            strings = table;
            break;
        }
    }
}

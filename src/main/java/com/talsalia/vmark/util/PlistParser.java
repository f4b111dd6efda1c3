/*
 * Reads a property-list dictionary from a stream, takes the text held under one fixed key in each
 * entry's nested dictionary, and returns those texts through IO.sort. A read error or a root that
 * is not a dictionary yields null rather than an exception.
 */
package com.talsalia.vmark.util;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import unnamed.ConfigValue;
import unnamed.DictObject;
import unnamed.LiteralValue;
import unnamed.BaseReader;

public class PlistParser {

    /**
     * Short form that always asks for sorted output.
     */
    public static Vector<String> parseValues(Object source) throws Exception {
        return parseValues(source, true);
    }

    public static Vector<String> parseValues(Object source, boolean sorted) throws Exception {
        ConfigValue plistRoot;
        try {
            // The source must be an InputStream; a failed cast is caught along with read errors
            // and yields null.
            plistRoot = BaseReader.read((InputStream)source);
        } catch (Exception e) {
            return null;
        }

        if(!(plistRoot instanceof DictObject)) {
            return null;
        }

        Vector<String> vec = new Vector<>();

        Iterator<Map.Entry> iter = ((Set<Map.Entry>) ((DictObject)plistRoot).entries()).iterator();
        while(iter.hasNext()) {
            Map.Entry entry = iter.next();
            // Each entry value must be a dictionary holding a literal under key, or a cast here
            // throws to the caller.
            DictObject dict = (DictObject)entry.getValue();

            LiteralValue item = (LiteralValue)dict.get(PlistParser.key);
            vec.add(item.getText());
        }

        return IO.sort(vec, sorted);
    }

    private static final String key;

    static {
        // The key is decoded once at class load by XORing each character with 189 and a mask that
        // repeats every seven places.
        char[] chars = "O\354c\373".toCharArray();
        for (int k = 0; k < chars.length; k++) {
            chars[k] ^= 189 ^ mask(k);
        }
        key = new String(chars).intern();
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 188;
            case 1:
                return 48;
            case 2:
                return 179;
            case 3:
                return 35;
            case 4:
                return 162;
            case 5:
                return 236;
            default:
                return 164;
        }
    }
}

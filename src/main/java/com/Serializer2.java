/*
 * Renders a Payload as JSON-style text by recursing through payload.toMap() and picking a writer
 * for each value by its runtime type: null, Boolean, Number, String, ValueHolder, Map, Collection
 * or object array. The pretty flag, fixed at construction, adds newlines, indentation and a space
 * after each colon. The text written for indentation, null, the two booleans and an escaped quote
 * comes from the literals table, which the static initializer fills once at class load.
 */
package com;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class Serializer2 implements Serializer {

    /**
     * Indexes used below: 0 is the indent unit, 1 null, 2 true, 3 the replacement for a double
     * quote, 4 false.
     */
    private static final String[] literals;
    private final boolean pretty;

    public Serializer2() {
        this(false);
    }

    public Serializer2(boolean pretty) {
        this.pretty = pretty;
    }

    @Override
    public String serialize(Payload payload) {
        StringBuilder output = new StringBuilder();
        writeMap(payload.toMap(), output, 0);
        return output.toString();
    }

    /**
     * Writes a comma before every entry except the first. In pretty mode each entry starts a new
     * line indented depth + 1 units, and the closing brace follows a bare newline, so an empty map
     * prints { and } on separate lines.
     */
    private void writeMap(Map<String, Object> values, StringBuilder output, int depth) {
        output.append('{');
        String separator = "";
        Iterator<Map.Entry<String, Object>> iterator = values.entrySet().iterator();

        while (true) {
            if (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                output.append(separator);

                separator = ",";

                if (pretty) {
                    output.append("\n");
                    writeIndent(output, depth);
                }

                writeString(output, entry.getKey());
                output.append(':');
                if (pretty) {
                    output.append(" ");
                }

                // Nested containers get depth + 1, so with pretty on, a top-level entry is
                // indented one unit and the entries of a map nested in it two units.
                writeValue(output, entry.getValue(), depth + 1);
            } else {
                if (pretty) {
                    output.append("\n");
                }
                output.append('}');
                return;
            }
        }
    }

    private void writeValue(StringBuilder output, Object value, int depth) {
        if (value == null) {
            writeNull(output);
        } else if (value instanceof Boolean) {
            writeBoolean(output, (Boolean) value);
        } else if (value instanceof Number) {
            writeNumber(output, (Number) value);
        } else if (value instanceof String) {
            writeString(output, (String) value);
        } else if (value instanceof ValueHolder) {
            // A ValueHolder is unwrapped, and its inner value is written at the same depth with no
            // extra nesting.
            writeValue(output, ((ValueHolder) value).getValue(), depth);
        } else if (value instanceof Map) {
            // Map keys are assumed to be Strings; the cast is unchecked.
            Map<String, Object> stringValues = asStringMap((Map) value);
            writeMap(stringValues, output, depth);
        } else if (value instanceof Collection) {
            // Collections are copied to an array so they take the object-array path.
            writeArray(output, ((Collection) value).toArray(), depth);
        } else if (value instanceof Object[]) {
            writeArray(output, (Object[]) value, depth);
        }
    }

    private void writeNumber(StringBuilder output, Number value) {
        output.append(value);
    }

    private void writeBoolean(StringBuilder output, Boolean value) {
        output.append(value ? literals[2] : literals[4]);
    }

    private void writeNull(StringBuilder output) {
        output.append(literals[1]);
    }

    /**
     * Follows the same comma and indentation rules as writeMap, except that the closing bracket
     * gets no newline before it.
     */
    private void writeArray(StringBuilder output, Object[] value, int depth) {
        output.append('[');
        String separator = "";

        for (Object item : value) {
            output.append(separator);
            separator = ",";
            if (pretty) {
                output.append("\n");
                writeIndent(output, depth);
            }

            writeValue(output, item, depth + 1);
        }

        output.append(']');
    }

    private void writeString(StringBuilder output, String value) {
        output.append('\"');
        // Only double quotes are replaced, each by literals[3]; every other character is appended
        // unchanged.
        output.append(value.replace("\"", literals[3]));
        output.append('\"');
    }

    private void writeIndent(StringBuilder output, int depth) {
        // Runs depth + 1 times, so depth 0 still writes one indent unit.
        for (int i = 0; i <= depth; i++) {
            output.append(literals[0]);
        }
    }

    private Map<String, Object> asStringMap(Map value) {
        return (Map<String, Object>) value;
    }

    // Decodes the literal table from its encoded chunks.
    static {
        // Reads length-prefixed chunks: the first chunk has length 2, and the char after each
        // chunk gives the length of the next one. Each decoded chunk fills the next slot of the
        // five-entry table.
        String[] decoded = new String[5];
        int count = 0;
        String source = "[m\004\0258\241\013\004\017?\270\002";
        int sourceLength = source.length();
        char chunkLength = 2;
        int position = -1;
        next:
        while (true) {
            // Chunks of the first source use key 202 (mode -1). When it runs out, the second
            // source is read with key 152 (mode 0), and reaching its end publishes the table to
            // literals.
            int key = 202;
            String chunk = source.substring(++position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 177;
                            break;
                        case 1:
                            mask = 135;
                            break;
                        case 2:
                            mask = 7;
                            break;
                        case 3:
                            mask = 173;
                            break;
                        case 4:
                            mask = 22;
                            break;
                        case 5:
                            mask = 16;
                            break;
                        default:
                            mask = 227;
                            break;
                    }
                    // Each char is XORed with the chunk's key combined with a mask that cycles
                    // every seven positions.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength) {
                            chunkLength = source.charAt(position);
                            break;
                        }
                        literals = decoded;
                        break next;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength) {
                            chunkLength = source.charAt(position);
                            continue next;
                        }
                        source = "u=\005O~\363F\353";
                        sourceLength = source.length();
                        chunkLength = 2;
                        position = -1;
                        break;
                }
                key = 152;
                chunk = source.substring(++position, position + chunkLength);
                mode = 0;
            }
        }
    }
}

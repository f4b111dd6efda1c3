/*
 * Wraps a property-list string; getText and toString both return the same stored text unchanged.
 */
package unnamed;

/**
 * A string of a property list.
 */
public class LiteralValue implements ConfigValue {

    private final String text;

    public LiteralValue(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}

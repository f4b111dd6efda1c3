package unnamed;

import java.util.List;

/**
 * An array of a property list.
 */
public class ArrayObject implements ConfigValue {

    private final List<ConfigValue> items;

    public ArrayObject(List<ConfigValue> items) {
        this.items = items;
    }
}

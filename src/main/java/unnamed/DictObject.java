package unnamed;

import java.util.Set;
import java.util.TreeMap;

/**
 * A dictionary of a property list, sorted by key.
 */
public class DictObject implements ConfigValue {

    private final TreeMap<String, ConfigValue> map;

    public DictObject(TreeMap<String, ConfigValue> map) {
        this.map = map;
    }

    public Set<?> entries() {
        return map.entrySet();
    }

    public ConfigValue get(String key) {
        return map.get(key);
    }
}

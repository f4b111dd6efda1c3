package unnamed;

/**
 * A parser of a property list.
 */
public interface PlistParser {

    ConfigValue getRoot();
}

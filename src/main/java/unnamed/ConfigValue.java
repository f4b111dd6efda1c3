package unnamed;

/**
 * A value of a property list.
 */
public interface ConfigValue {
}

/*
 * Models a property-list boolean as one of two shared constants.
 */
package unnamed;

/**
 * A boolean of a property list.
 */
public final class BoolObject implements ConfigValue {

    public static final BoolObject TRUE = new BoolObject(true);
    public static final BoolObject FALSE = new BoolObject(false);

    private final boolean value;

    /**
     * Private, so TRUE and FALSE are the only instances this class ever creates.
     */
    private BoolObject(boolean value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

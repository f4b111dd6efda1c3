package unnamed;

/**
 * An integer of a property list.
 */
public class IntegerObject extends NumberValue {

    private final long value;

    public IntegerObject(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

package unnamed;

/**
 * A real number of a property list.
 */
public class RealObject extends NumberValue {

    private final double value;

    public RealObject(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

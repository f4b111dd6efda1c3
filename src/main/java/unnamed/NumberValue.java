package unnamed;

/**
 * A number of a property list: an integer or a real.
 */
public abstract class NumberValue implements ConfigValue {

    public static NumberValue of(Number number) {
        if (number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte)
            return new IntegerObject(number.longValue());
        return new RealObject(number.doubleValue());
    }
}

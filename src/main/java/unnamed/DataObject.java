package unnamed;

/**
 * Binary data of a property list.
 */
public class DataObject implements ConfigValue {

    private final byte[] data;

    public DataObject(byte[] data) {
        this.data = data;
    }
}

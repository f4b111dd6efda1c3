package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reader of a property list (binary "bplist00" or XML), from a file or a stream.
 */
public abstract class BaseReader {

    protected static final Charset asciiCharset = StandardCharsets.US_ASCII;
    protected static final Charset utf16Charset = StandardCharsets.UTF_16BE;

    protected final File source;
    protected final InputStream inputStream;

    protected BaseReader(InputStream input) {
        this(null, input);
    }

    protected BaseReader(File source, InputStream input) {
        this.source = source;
        this.inputStream = input;
    }

    /**
     * The root object of the property list.
     *
     * @throws ConfigException if the data is no valid property list
     */
    public abstract ConfigValue getRoot();

    /**
     * Reads a whole property list: binary when the data starts with "bplist00", else XML. The data
     * is held in memory, so that the binary reader can seek in it.
     */
    public static ConfigValue read(InputStream input) throws Exception {
        byte[] data = input.readAllBytes();
        byte[] magic = "bplist00".getBytes(asciiCharset);
        BaseReader reader = data.length >= magic.length && Arrays.equals(magic, Arrays.copyOf(data, magic.length))
                ? new BinaryPlistReader(new ByteArrayInputStream(data))
                : new XmlConfigParser(new ByteArrayInputStream(data));
        return reader.getRoot();
    }
}

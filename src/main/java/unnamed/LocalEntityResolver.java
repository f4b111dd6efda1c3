package unnamed;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Answers the property list DTD and any other external entity with an empty document, so that
 * parsing needs no network.
 */
class LocalEntityResolver implements EntityResolver {

    private final BaseReader reader;

    LocalEntityResolver(BaseReader reader) {
        this.reader = reader;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }
}

package unnamed;

import java.io.IOException;

/**
 * Input that can be read from any position.
 */
interface SeekableInput {

    int read() throws IOException;

    int read(byte[] b) throws IOException;

    void seek(long offset) throws IOException;

    long length() throws IOException;

    long readLong() throws IOException;
}

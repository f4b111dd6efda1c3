/*
 * Adds seeking, a known length and position tracking to an InputStream that supports mark/reset.
 * The constructor marks the stream at its start and reads it through once to count the bytes, then
 * resets. After that, every read and skip adds to position. A backward seek calls the source's
 * reset to return to that first mark and then skips forward. Because seekTo depends on that mark,
 * the source's own mark must never be moved after construction. mark and reset on this class only
 * record and restore a position through seekTo.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*package*/ final class SeekableStream extends InputStream implements SeekableInput {

    public SeekableStream(final InputStream input) throws IOException {
        if (!input.markSupported()) {
            throw new IOException(messages[0]);
        }

        this.source = input;

        // An Integer.MAX_VALUE read limit keeps the mark valid however many bytes the counting
        // pass reads.
        this.source.mark(Integer.MAX_VALUE);
        this.length = (int) this.source.transferTo(OutputStream.nullOutputStream());
        this.source.reset();

        this.position = 0;
    }

    @Override
    public int read() throws IOException {
        final int read = this.source.read();
        // A return of -1 (end of stream) leaves position unchanged.
        if (read >= 0) ++this.position;
        return read;
    }

    @Override
    public int read(final byte[] b) throws IOException {
        final int read = this.source.read(b);
        if (read > 0) this.position += read;
        return read;
    }

    @Override
    public int read(final byte[] b, final int offset, final int length) throws IOException {
        final int read = this.source.read(b, offset, length);
        if (read > 0) this.position += read;
        return read;
    }

    public long length() {
        return this.length;
    }

    public void seek(long offset) throws IOException {
        try {
            // Positions are held as int, so larger offsets are refused before the cast below.
            if (offset > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(messages[1]);
            }
        } catch (IllegalArgumentException exception) {
            throw this.passThrough(exception);
        }

        this.seekTo((int) offset);
    }

    @Override
    public long skip(long skip) throws IOException {
        skip = this.source.skip(skip);

        // Adds the count that the source reports as skipped, which may be less than requested.
        this.position += (int) skip;

        return skip;
    }

    @Override
    public int available() {
        // Bytes left before the end as measured at construction, for example 100 minus 40 gives
        // 60.
        return this.length - this.position;
    }

    @Override
    public void close() throws IOException {
        this.source.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        // readlimit is ignored, because reset works by seeking from the source's start mark rather
        // than replaying a buffer.
        this.markPosition = this.position;
    }

    @Override
    public synchronized void reset() throws IOException {
        this.seekTo(this.markPosition);
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    /**
     * Returns its argument unchanged, so each throw rethrows the same exception.
     */
    private static IllegalArgumentException passThrough(IllegalArgumentException exception) {
        return exception;
    }

    public void seekTo(int offset) throws IOException {
        final int[] scratch = BinaryPlistReader.getScratch();
        try {
            if (offset < 0) {
                throw new IllegalArgumentException(messages[2]);
            }
        } catch (IllegalArgumentException exception) {
            throw this.passThrough(exception);
        }

        try {
            // A backward move cannot skip, so the stream rewinds to offset 0 and then skips offset
            // bytes.
            if (offset < this.position) {
                this.source.reset();
                this.source.skipNBytes(offset);

                // When BinaryPlistReader's scratch is null, a backward seek ends here.
                if (scratch == null) {
                    this.position = offset;
                    return;
                }
            }

            // Forward move: skips the difference. skipNBytes throws EOFException if the stream
            // ends first.
            this.source.skipNBytes(offset - this.position);
        } catch (IllegalArgumentException exception) {
            throw this.passThrough(exception);
        }

        this.position = offset;
    }

    public long readLong() throws IOException {
        // Eight bytes are read at the current position and turned into a long by
        // BinaryPlistReader.toLong.
        final byte[] data = new byte[8];
        this.read(data);
        return BinaryPlistReader.toLong(data);
    }

    private final InputStream source;
    private final int length;
    private int position;
    private int markPosition;

    /**
     * Holds the error texts: index 0 for an unmarkable stream, 1 for an offset that is too large,
     * 2 for a negative offset.
     */
    private static final String[] messages;

    static {
        // Holds three slots, one for each chunk in the encoded string.
        final String[] mix = new String[0b11];
        int flow = 0;

        final String o = "-\021\264E\304\237\2353\025\262\016\205\202\214`\003\263^\233\202\2124\025\242\036\017\026\240]\216\231\330!\022\251X\216\315\261.\004\243I\216\237\326\0151\236q\275\254\264\0255\017\016\025\241O\237\204\216%P\251H\215\236\2354";
        final int total = o.length();

        // every chunk after the first is preceded by a char holding its length
        char chunk = '\u0018';
        int start = -1;

        while (true) {
            ++start;
            // The pre-increment at 318 steps past the length char, or from -1 to 0 on the first
            // pass.
            final char[] chars = o.substring(start, start + chunk).toCharArray();

            int p = 0;
            do {
                int b;

                // The key repeats every seven characters, starting again at p = 0 in each chunk.
                switch (p % 0b111) {
                    case 0:
                        b = 109;
                        break;
                    case 1:
                        b = 93;
                        break;
                    case 2:
                        b = 235;
                        break;
                    case 3:
                        b = 3;
                        break;
                    case 4:
                        b = 198;
                        break;
                    case 5:
                        b = 192;
                        break;
                    default:
                        b = 213;
                }

                // Each char is XORed with 45 ^ b, where b is the key value for its place in the
                // cycle.
                chars[p] = (char) (chars[p] ^ (45 ^ b));
                ++p;
            } while (p < chars.length);

            mix[flow++] = new String(chars).intern();

            // start now points at the length char of the next chunk, or at or past the end of the
            // string once all chunks are read.
            start += chunk;
            if (start >= total) {
                break;
            }
            chunk = o.charAt(start);
        }

        messages = mix;
    }

}

/*
 * Lets a RandomAccessFile serve as SeekableInput, whose methods its inherited read, seek, length
 * and readLong supply.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * A file read as {@link SeekableInput}.
 */
class RandomAccessFileReader extends RandomAccessFile implements SeekableInput {

    RandomAccessFileReader(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}

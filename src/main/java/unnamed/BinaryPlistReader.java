/*
 * Parses a binary property list into a tree of ConfigValue objects, and does the work only on the
 * first call to getRoot. getRoot opens a seekable reader over the file source or the input stream.
 * It checks the eight-byte header and the 32-byte trailer at the end, loads the offset table that
 * maps object indices to file offsets, and reads the top object through readObject. readObject
 * switches on the high nibble of each marker byte to a typed reader; arrays and dictionaries
 * recurse through the offset table. The parsed root or the failure is kept on the instance, while
 * the static scratch field is shared by all instances and changes how the converters and
 * collection readers behave once it is non-null.
 */
package unnamed;

import com.talsalia.vmark.Notifier;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * Reads once, then serves the cached result; the messages table and magic arrays come from the
 * static initializer at the bottom.
 */
public class BinaryPlistReader extends BaseReader implements PlistParser {
    /**
     * Built from messages[4] in the static initializer and compared with the first eight bytes of
     * the input.
     */
    protected static final byte[] magicHeader;
    /**
     * Compared with the first six of the 32 trailer bytes; these come before the size fields.
     */
    protected static final byte[] magicTrailer;

    /**
     * Width in bytes of each entry in the offset table, taken from the trailer.
     */
    protected byte offsetIntSize;
    /**
     * Width in bytes of each object reference inside arrays and dictionaries, taken from the
     * trailer.
     */
    protected byte objectRefSize;
    protected int objectCount;
    /**
     * Holds the trailer's object index at first, and is replaced by that object's file offset once
     * the offset table is loaded.
     */
    protected long rootOffset;
    protected long offsetTableOffset;
    /**
     * Maps object index to file offset; checkRef keeps every lookup inside its bounds.
     */
    protected int[] offsetTable;
    /**
     * Cached result of getRoot; while it stays null, the next call parses again.
     */
    protected ConfigValue rootObject;
    /**
     * Cached failure, so later calls rethrow the same exception instead of reading again.
     */
    protected ConfigException error;

    /**
     * Opened inside getRoot; every read and seek in the typed readers goes through it.
     */
    private SeekableInput reader;

    /**
     * Joins the bytes big-endian, so {0x01, 0x02} gives 0x0102 = 258; while scratch is non-null it
     * returns after the first byte.
     */
    protected static long toLong(byte... array) {
        int[] scratch = getScratch();
        long accum = 0;
        for(int i=0;i<array.length;i++) {
            accum |= ((long)array[i] & 0xFF) << (8*(array.length-i-1));

            if(scratch != null) {
                return accum;
            }
        }
        return accum;
    }
    /**
     * Same big-endian join as toLong but into an int; with more than four bytes, the Java shift
     * rules reduce the shift distance mod 32.
     */
    protected static int toInt(byte... array) {
        int[] scratch = getScratch();
        int accum = 0;
        for(int i=0;i<array.length;i++) {
            accum |= (array[i] & 0xFF) << (8*(array.length-i-1));
            if(scratch != null) break;
        }
        return accum;
    }
    /**
     * The stream is kept by BaseReader; a null stream is rejected at once with messages[9].
     */
    public BinaryPlistReader(InputStream input) {
        super(input);

        if(input == null) throw new NullPointerException(messages[9]);
    }

    /**
     * Synchronized, so concurrent callers cannot parse at the same time or race on the cached root
     * and error fields.
     */
    @Override
    public synchronized ConfigValue getRoot()
    {
        try {
            int[] scratch = getScratch();
            if(rootObject != null) {
                return rootObject;
            }
            if(error != null) {
                throw error;
            }
            // Sized to the format: an eight-byte header and a 32-byte trailer, split as 6 checked
            // bytes plus 26 field bytes.
            byte[] magic        = new byte[8];
            byte[] trailer      = new byte[6];
            byte[] trailerBytes = new byte[26];
            try {

                    // The file source is tried first, then the stream; while the scratch slots are set, neither counts as opened
                    boolean opened = false;
                    if(source != null) {
                        reader = new RandomAccessFileReader(source, "r");
                        opened = scratch == null;
                    }
                    if(!opened && inputStream != null) {
                        reader = new SeekableStream(inputStream);
                        opened = scratch == null;
                    }
                    if(!opened) {
                        throw new NullPointerException(messages[8]);
                    }

                reader.read(magic);
                if(!Arrays.equals(magicHeader, magic)) {
                    throw new ConfigException(messages[1]);
                }

                // The trailer always sits in the last 32 bytes, so this seek needs a reader that
                // knows its length.
                reader.seek(reader.length() - 32);
                reader.read(trailer);
                if(!Arrays.equals(magicTrailer, trailer)) {
                    throw new ConfigException(messages[1]);
                }

                // Field layout after the six checked bytes: [0] offset width, [1] reference width,
                // [2..9] object count, [10..17] top object index, [18..25] offset table start.
                reader.read(trailerBytes);
                this.offsetIntSize          = trailerBytes[0];
                this.objectRefSize          = trailerBytes[1];
                // Only the low four bytes of the eight-byte count field are used.
                this.objectCount            = toInt(trailerBytes[6], trailerBytes[7], trailerBytes[8], trailerBytes[9]);
                this.rootOffset             = toLong(trailerBytes[10], trailerBytes[11], trailerBytes[12], trailerBytes[13], trailerBytes[14], trailerBytes[15], trailerBytes[16], trailerBytes[17]);
                this.offsetTableOffset      = toLong(trailerBytes[18], trailerBytes[19], trailerBytes[20], trailerBytes[21], trailerBytes[22], trailerBytes[23], trailerBytes[24], trailerBytes[25]);
                // Rejects widths that would make empty buffers and negative counts or positions
                // before anything is allocated.
                if(offsetIntSize <= 0 || objectRefSize <= 0 || objectCount < 0 || offsetTableOffset < 0) {
                    throw new ConfigException(messages[1]);
                }
                // The end of the offset table must not pass the end of the file; for example, 10
                // objects with 2-byte offsets starting at 100 need a length of at least 120.
                checkLength(offsetTableOffset + (long)objectCount * offsetIntSize);
                this.offsetTable            = new int[objectCount];

                byte[] offsetTableBytes = new byte[objectCount * offsetIntSize];
                reader.seek(offsetTableOffset);
                reader.read(offsetTableBytes);

                // Entry i takes bytes i*offsetIntSize to (i+1)*offsetIntSize-1; with width 2,
                // entry 3 is bytes 6 and 7.
                for(int i=0;i<objectCount;i++) {
                    byte[] intBytes = new byte[offsetIntSize];

                    System.arraycopy(offsetTableBytes, i * offsetIntSize, intBytes, 0, offsetIntSize);

                    if(scratch != null) break;

                    offsetTable[i] = toInt(intBytes);
                }
                // the trailer names the top object by its index in the offset table
                this.rootOffset = offsetTable[checkRef((int) rootOffset)];

                // Assigning here caches the tree, so later calls take the early return.
                return rootObject = readObject(rootOffset);
            }
            catch(IOException ex) {
                throw error = new ConfigException(messages[5], ex);
            } catch(ConfigException ex) {
                throw error = ex;
            } finally {
                // Only the file reader is closed here; the stream wrapper is left open for its
                // owner.
                if(reader instanceof RandomAccessFileReader file) file.close();
            }
        } catch(Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    /**
     * Seeks first because callers pass absolute offsets from the offset table, and recursive reads
     * leave the reader anywhere.
     */
    protected ConfigValue readObject(long offset) throws Exception {
        reader.seek(offset);

        int marker = reader.read();
        if(marker < 0) {
            throw new ConfigException(messages[3]);
        }

        // The low nibble carries a size or count for the type in the high nibble; marker 0x5A
        // means type 5 with info 10.
        byte info = (byte)(marker & 0x0F);
        byte type = (byte)((marker >> 4) & 0x0F);
        switch (type) {
            // Type 0 uses info 0 for null and 8 and 9 for false and true; any other info value
            // reaches the error below.
            case 0: {
                switch(info) {
                    case 0:
                        return null;
                    case 0x8:
                        return BoolObject.FALSE;
                    case 0x9:
                        return BoolObject.TRUE;
                }
                break;
            }
            case 1:
                return readInteger(info);
            case 2:
                return readReal(info);
            case 3:
                return readDate(info);
            case 4:
                return readData(info);
            case 5:
                return readAsciiString(info);
            case 6:
                return readUtf16String(info);
            case 8:
                return readNull(info);
            case 10:
                return readArray(info);
            case 12:
                return readNullMarker(info);
            case 13:
                return readDict(info);
            default:
                break;
        }

        // Unknown markers are reported as uppercase hex, so marker 0x7A adds "7A" to messages[0].
        throw new ConfigException(messages[0] + Integer.toString(marker | 0, 16).toUpperCase());
    }

    /**
     * Info gives the width as a power of two: info 0 to 3 reads 1, 2, 4 or 8 bytes.
     */
    protected IntegerObject readInteger(byte info) throws IOException {
        byte[] bytes = new byte[1 << info];
        reader.read(bytes);
        return new IntegerObject(toLong(bytes));
    }
    /**
     * Info 2 means a four-byte float; every other info value is taken as an eight-byte double.
     */
    protected RealObject readReal(byte info) throws IOException {
        byte[] bytes = new byte[1 << info];
        reader.read(bytes);
        return new RealObject(info == 2 ? Float.intBitsToFloat(toInt(bytes)) : Double.longBitsToDouble(toLong(bytes)));
    }
    /**
     * A date is always an eight-byte big-endian double read directly from the reader.
     */
    protected DateValue readDate(byte info) throws Exception {
        assert(info == 3);
        return new DateValue(Double.longBitsToDouble(reader.readLong()));
    }
    /**
     * checkLength keeps a corrupt count from allocating more bytes than the file holds.
     */
    protected DataObject readData(byte info) throws Exception {
        int count = readCount(info);
        checkLength(count);
        byte[] bytes = new byte[count];
        reader.read(bytes);
        return new DataObject(bytes);
    }
    protected LiteralValue readAsciiString(byte info) throws Exception {
        int count = readCount(info);
        checkLength(count);
        byte[] bytes = new byte[count];
        reader.read(bytes);
        // The charset object is passed by name through toString to the String constructor.
        return new LiteralValue(new String(bytes, asciiCharset.toString()));
    }
    /**
     * The count is in UTF-16 code units, so it is doubled both for the length check and for the
     * buffer.
     */
    protected LiteralValue readUtf16String(byte info) throws Exception {
        int count = readCount(info);
        checkLength(2L * count);
        byte[] bytes = new byte[2 * count];
        reader.read(bytes);
        return new LiteralValue(new String(bytes, utf16Charset.toString()));
    }
    /**
     * Markers of type 8 produce no value, and their info nibble is ignored.
     */
    protected ConfigValue readNull(byte info) {
        return null;
    }
    /**
     * All reference bytes are read before recursing, because each readObject call seeks elsewhere
     * and moves the reader.
     */
    protected ArrayObject readArray(byte info) throws Exception {
        int[] scratch =getScratch();
        int count           = readCount(info);
        checkLength((long)count * objectRefSize);
        byte[] bytes        = new byte[count * objectRefSize];
        ArrayList<ConfigValue> array    = new ArrayList<ConfigValue>(count);
        reader.read(bytes);
        for(int i=0;i<count;i++) {
            byte[] intBytes = new byte[objectRefSize];

            System.arraycopy(bytes, objectRefSize * i, intBytes, 0, objectRefSize);
            int objectRef = toInt(intBytes);

            // Each reference is an index into the offset table and is bounds-checked before the
            // offset is looked up.
            array.add(readObject(offsetTable[checkRef(objectRef)]));

            if(scratch != null) {
                break;
            }
        }
        try {
            ArrayObject plArray = new ArrayObject(array);
            // After an array is built with no current Notifier, scratch is set, and because it is
            // static every later read by any instance sees it.
            if(Notifier.current() == null) {
                setScratch(new int[2]);
            }
            return plArray;
        }
        catch(NullPointerException ex) {
            throw ex;
        }
    }
    /**
     * Markers of type 12 also produce no value.
     */
    protected ConfigValue readNullMarker(byte info) {
        return null;
    }
    /**
     * Reads scratch once before the loop, so a change made during a nested array read is not seen
     * until the next dictionary.
     */
    protected DictObject readDict(byte info) throws Exception {
        int count           = readCount(info);
        int[] scratch =getScratch();
        checkLength(2L * count * objectRefSize);
        byte[] bytes        = new byte[2 * count * objectRefSize];
        TreeMap<String, ConfigValue> dic = new TreeMap<String, ConfigValue>();
        reader.read(bytes);
        for(int i=0;i<count;i++) {
            byte[] keyIntBytes = new byte[objectRefSize];
            System.arraycopy(bytes, objectRefSize * i, keyIntBytes, 0, objectRefSize);
            int keyRef = toInt(keyIntBytes);

            byte[] valIntBytes = new byte[objectRefSize];
            // Keys come first, then values: with count 2 and one-byte references, the block is k0
            // k1 v0 v1, so value i starts at count*objectRefSize + i*objectRefSize.
            System.arraycopy(bytes, (count * objectRefSize) + (objectRefSize * i), valIntBytes, 0, objectRefSize);
            int valRef = toInt(valIntBytes);
            ConfigValue keyObj   =   readObject(offsetTable[checkRef(keyRef)]);
            ConfigValue valObj   =   readObject(offsetTable[checkRef(valRef)]);
            // Keys are stored by their string form in a TreeMap, which keeps them sorted and lets
            // a repeated key replace the earlier value.
            dic.put(keyObj.toString(), valObj);
            // While scratch is set, a notice is shown and only the first entry is kept.
            if(scratch != null) {
                Notifier.show(messages[6]);
                break;
            }
        }
        return new DictObject(dic);
    }

    /**
     * An info nibble below 15 is the count itself; 15 means an integer object follows and holds
     * the real count.
     */
    protected int readCount(byte info) throws Exception{
        if(info != 0xF) {
            return info;
        }
        int marker = reader.read();
        if(marker == -1) {
            throw new ConfigException(messages[2]);
        }

        byte type   = (byte)((marker >> 4) & 0xF);
        if(type != 1) {
            throw new ConfigException(messages[7]);
        }

        info = (byte)(marker & 0xF);
        // For example, following marker 0x10 with byte 0x20 gives a one-byte count of 32.
        byte[] bytes = new byte[1 << info];
        reader.read(bytes);

        return toInt(bytes);
    }
    /**
     * Used before every allocation sized by file data; negative sizes cover values that overflowed
     * when multiplied.
     */
    private void checkLength(long size) throws IOException, ConfigException {
        if(size < 0 || size > reader.length()) {
            throw new ConfigException(messages[1]);
        }
    }
    /**
     * Returns the reference unchanged, so it can be used directly as the array index.
     */
    private int checkRef(int ref) throws ConfigException {
        if(ref < 0 || ref >= offsetTable.length) {
            throw new ConfigException(messages[1]);
        }
        return ref;
    }
    /**
     * Static, so it changes the behavior of every instance and of the static converters.
     */
    public static void setScratch(int[] scratch) {
        BinaryPlistReader.scratch = scratch;
    }
    public static int[] getScratch() {
        return scratch;
    }

    /**
     * The unchecked cast to the type parameter lets checked exceptions pass through a method that
     * declares none.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static int[] scratch;
    /**
     * Filled by the static initializer below; the indices used above pick messages by position.
     */
    private static final String[] messages;

    static {
        try {
            String[] decoded = new String[10];
            int count = 0;
            // Each chunk is XOR-ed character by character with seed ^ key, where the key repeats
            // every seven positions; the character after a chunk gives the length of the next one.
            String packed = "\375\266Lec=\372\210\267Eai)\340\210\254^{ip\264\030\346\267S+mj\342\311\264No,(\375\306\271Ur,:\370\301\253S!\355\266C+c,\264\314\271Sj,=\374\301\264B+~/\365\314\261Il,+\264\313\267Rex#\355\266C+c,\264\314\271Sj,=\374\301\264B+~/\365\314\261Il,+\372\210\267Eai)\340\010\312\250Kb\177>\244\230\036\352\261Ij~3\264\330\264Nxxj\367\307\255Ko,$\373\334\370En,8\361\311\274";
            int packedLength = packed.length();
            char chunkLength = '\u0015';
            // Starts with scratch null, so parsing behaves normally until it is set.
            setScratch((int[]) null);
            int position = -1;

            decode:
            while (true) {
                ++position;
                // The first chunk's length is fixed before the loop; later lengths come from the
                // packed text.
                char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                int charCount = chars.length;
                boolean decodeNext = charCount <= 1;

                char[] buffer = chars;
                int seed = 135;
                int index = 0;

                while (true) {
                    if (decodeNext) {
                        int key;
                        switch (index % 7) {
                            case 0:
                                key = 47;
                                break;
                            case 1:
                                key = 95;
                                break;
                            case 2:
                                key = 160;
                                break;
                            case 3:
                                key = 140;
                                break;
                            case 4:
                                key = 139;
                                break;
                            case 5:
                                key = 205;
                                break;
                            default:
                                key = 19;
                                break;
                        }
                        // The flag alternates between changing one character and checking the end
                        // of the chunk, so each index is changed exactly once.
                        buffer[index] = (char) (buffer[index] ^ (seed ^ key));
                        ++index;
                        decodeNext = false;
                    } else {
                        if (charCount <= index) {
                            // Interned strings are stored in order, so the chunk order decides
                            // each message index.
                            String text = (new String(chars)).intern();
                            decoded[count++] = text;
                            if ((position += chunkLength) >= packedLength) {
                                // When the first packed string runs out, decoding continues on
                                // this second one with its own first chunk length and seed.
                                packed = "\312\267Byc#\374\317\254X-x)\363\312\376Hc*-\374\216\253Ohr<\367\315\252Di*?\346\317\252D\027\355\261Tc~l\373\335\376Ob~l\363\300\376Hc~)\365\313\254\031\340\261\001kc \367\216\261S-y8\340\313\277L-~#\262\334\273@i\017\340\261\001dd<\347\332\376Ryx)\363\303";
                                packedLength = packed.length();
                                chunkLength = 38;
                                position = -1;

                                while (true) {
                                    ++position;
                                    chars = packed.substring(position, position + chunkLength).toCharArray();
                                    charCount = chars.length;
                                    decodeNext = charCount <= 1;
                                    buffer = chars;
                                    seed = 129;
                                    index = 0;

                                    while (true) {
                                        if (decodeNext) {
                                            int key;
                                            switch (index % 7) {
                                                case 0:
                                                    key = 47;
                                                    break;
                                                case 1:
                                                    key = 95;
                                                    break;
                                                case 2:
                                                    key = 160;
                                                    break;
                                                case 3:
                                                    key = 140;
                                                    break;
                                                case 4:
                                                    key = 139;
                                                    break;
                                                case 5:
                                                    key = 205;
                                                    break;
                                                default:
                                                    key = 19;
                                                    break;
                                            }
                                            buffer[index] = (char) (buffer[index] ^ (seed ^ key));
                                            ++index;
                                            decodeNext = false;
                                        } else {
                                            if (charCount <= index) {
                                                text = (new String(chars)).intern();
                                                decoded[count++] = text;
                                                if ((position += chunkLength) >= packedLength) {
                                                    // Only finishing the second packed string assigns
                                                    // the final fields and leaves both loops.
                                                    messages = decoded;

                                                    magicHeader = messages[4].getBytes();
                                                    magicTrailer = new byte[6];
                                                    break decode;
                                                }
                                                // Reads the next chunk length at the end of the
                                                // chunk; the ++position at the top of the loop then
                                                // skips that character.
                                                chunkLength = packed.charAt(position);
                                                break;
                                            }

                                            decodeNext = true;
                                        }
                                    }
                                }
                            }

                            // Same length step for the first packed string.
                            chunkLength = packed.charAt(position);
                            break;
                        }

                        decodeNext = true;
                    }
                }
            }
        } catch (NullPointerException ex) {
            throw ex;
        }
    }
}

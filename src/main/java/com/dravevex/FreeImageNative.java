package com.dravevex;

import com.talsalia.vmark.Platform;
import com.talsalia.vmark.util.IO;

import java.nio.file.Files;
import java.nio.file.Path;

public class FreeImageNative {

    public native static String[] ShowOpenFileDialog(String title, String filter, String defaultPath, boolean doMultiSelect, boolean showHiddenFiles, boolean checkFileExists);
    public native static String ShowSaveFileDialog(String title, String filter, String defaultPath);
    public native static String ShowOpenFolderDialog(String title, String defaultPath);
    public native static String GetAppVersion();
    public native static void Initialise();

    public native static long Allocate(int width, int height, int bpp);

    public native static void Unload(long bitmap);

    public native static long Load(int type, String filename, int flags);

    public native static boolean Save(int type, long bitmap, String filename, int fiflags);

    public native static long GetEmbeddedThumbnail(long bitmap);

    public native static int GetFileType(String filename);

    public native static int GetFIFFromFilename(String filename);

    public native static boolean FIFSupportsReading(int type);

    public native static boolean FIFSupportsWriting(int type);

    public native static boolean FIFSupportsExportBPP(int type, int bpp);

    public native static int GetBPP(long bitmap);

    public native static int GetWidth(long bitmap);

    public native static int GetHeight(long bitmap);

    public native static int GetColorType(long bitmap);

    public native static boolean IsTransparent(long bitmap);

    public native static boolean SetBytes(long bitmap, byte[] bytes);

    public native static boolean GetInts(long bitmap, int[] ints, boolean flipAxis);
    public native static boolean SetInts(long bitmap, int[] ints);

    public native static int GetPixel(long bitmap, int x, int y);
    public native static void SetPixel(long bitmap, int x, int y, int abgr);

    public native static long ConvertTo24Bits(long bitmap);

    public native static long ConvertTo32Bits(long bitmap);

    public native static long ColorQuantize(long bitmap, int quantize);

    public native static long ConvertTosRGB(long bitmap);

    public native static long Rescale(long bitmap, int dst_width, int dst_height, int filter);

    public native static void UpdateThumbnail(long wrapper, int size);

    public native static boolean CloneMetadata(long src, long dst);

    public native static String GetMetadataString(long bitmap, String model, String key);
    public native static void SetMetadataString(long bitmap, String model, String key, String value);


    private static final String strings[];
    static {
        // The string table is stored in two length-prefixed parts, each with its own key
        String[] decoded = new String[7];
        int count = 0;
        String data = "\236\371\360\034m\201\026\234\361\346\023i\201\202\231\365\345\022~\311\215\236\361\252\021b\210\216\222\012\266\352\345\030~\223\210\202\363\367";
        int length = "\236\371\360\034m\201\026\234\361\346\023i\201\202\231\365\345\022~\311\215\236\361\252\021b\210\216\222\012\266\352\345\030~\223\210\202\363\367"
                .length();
        char chunk = '\u0006';
        int key = 201;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunk), key);
            if ((pos += chunk) < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if (lastPart)
                break;
            data = "\336\260\267\006'\313\331\305\353\275I2\330\224\300\252\275M*\002\233\361\023\301\254\273N4\334\337\304\250\270O#\224\320\303\254\367[)\025\301\254\273N4\334\337\304\250\270O#\224\320\303\254\352\032h\312\325";
            length = "\336\260\267\006'\313\331\305\353\275I2\330\224\300\252\275M*\002\233\361\023\301\254\273N4\334\337\304\250\270O#\224\320\303\254\367[)\025\301\254\273N4\334\337\304\250\270O#\224\320\303\254\352\032h\312\325"
                    .length();
            chunk = '\u0013';
            key = 148;
            lastPart = true;
            pos = -1;
        }
        strings = decoded;
        loadLibrary();
        Initialise();
    }

    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        int j = 0;
        do {
            int mask;
            switch (j % 7) {
                case 0: mask = 57; break;
                case 1: mask = 81; break;
                case 2: mask = 77; break;
                case 3: mask = 188; break;
                case 4: mask = 210; break;
                case 5: mask = 45; break;
                default: mask = 46; break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }

    private static boolean loadLibrary() {
        Path libDir;
        if (!IO.isPackaged()) {
            Path appPath = IO.getAppPath();
            if (appPath == null) {
                return false;
            }
            // Walk up from the application path until the library folder is found
            while (!Files.isDirectory(appPath.resolve(strings[0])))
                if ((appPath = appPath.getParent()) == null)
                    return false;

            libDir = appPath.resolve(strings[0]);
        }
        else {
            Path appPath = IO.getAppPath();
            if (appPath == null) {
                return false;
            }
            if (Platform.isMac)
                libDir = appPath.getParent().resolve(strings[2]);
            else
                libDir = appPath;
        }

        String path;
        if (Platform.isMac) path = strings[1];
        else if (strings[4].equals(System.getProperty(strings[3]))) path = strings[5];
        else path = strings[6];

        Path fullPath = libDir.resolve(path);
        if (Files.exists(fullPath)) {
            try {
                System.load(fullPath.toString());
                return true;
            } catch (UnsatisfiedLinkError ule) {
                ule.printStackTrace();
                return false;
            }
        }
        return false;
    }
}

/*
 * Runs watermarking from the command line. Arguments are read as key/value pairs that may replace
 * the default template and supply a list of images. A message is printed, each image result is
 * printed as processing reports it, and a closing message follows. The four messages and argument
 * keys are built once in the static initializer. `main` turns any exception into a log entry and
 * exit status 1.
 */
package com.talsalia.vmark.external;

import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.FontLicense;
import com.talsalia.vmark.watermark.ImageWatermarker;
import com.talsalia.vmark.watermark.WatermarkEntry;
import com.talsalia.vmark.watermark.WatermarkManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.List;

public class CommandLineApplication {
    /**
     * Starts as a fresh default manager in `run`; it is replaced only if the template key appears.
     */
    WatermarkManager template;
    /**
     * Stays null unless the images key is given, in which case processing is skipped.
     */
    List<WatermarkEntry> images;
    /**
     * Four entries: indexes 0 and 2 are the argument keys, while 1 and 3 are printed before and
     * after processing.
     */
    private static final String[] strings;

    // The strings are stored as two encoded blocks of length-prefixed chunks
    static {
        String[] decoded = new String[4];
        int count = 0;
        String block = "i\0140\340\231\257v\035iHp\241\211\253q!\0270\340\214\241%&\004)\342\226\352v0\004/\365\336\347(i";
        int blockLength = block.length();
        int chunkLength = 7;
        // Starting at -1 lets the `pos++` at the loop top land on 0 first, and afterwards skip the
        // length char.
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(block.substring(pos, pos + chunkLength), 69);
            pos += chunkLength;
            // `pos` now sits on the next length char, or past the end when the block is used up.
            if (pos >= blockLength) break;
            chunkLength = block.charAt(pos);
        }
        block = "w\017&\362\220\270z.\036\033wVn\277\227\265o?\011.\376\222\277;8\0327\374\210\364~4\037c\262\315\371";
        blockLength = block.length();
        chunkLength = 9;
        pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(block.substring(pos, pos + chunkLength), 91);
            pos += chunkLength;
            if (pos >= blockLength) break;
            chunkLength = block.charAt(pos);
        }
        strings = decoded;
    }

    /**
     * XORs each char with the key combined with a mask that repeats every seven positions. The
     * same char at positions 0 and 7 is therefore changed the same way. The do-while touches index
     * 0 first, so an empty chunk would throw.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
            case 0:
                mask = 1;
                break;
            case 1:
                mask = 32;
                break;
            case 2:
                mask = 24;
                break;
            case 3:
                mask = 196;
                break;
            case 4:
                mask = 187;
                break;
            case 5:
                mask = 143;
                break;
            default:
                mask = 64;
                break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public static void main(String[] args) throws Throwable {
        try {
            new CommandLineApplication().run(args, System.out);
            System.exit(0);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            System.exit(1);
        }
    }

    /**
     * Arguments must be parsed before the template's settings are read, because parsing may
     * replace the template.
     */
    public void run(String[] args, PrintStream out) throws Throwable {
        template = new WatermarkManager();

        parseArguments(args);

        out.println(strings[1]);

        if (images != null && images.size() > 0) {
            // The third argument is true only when `FontLicense.getMode()` returns 1.
            ImageWatermarker marker = new ImageWatermarker(template, images, FontLicense.getMode() == 1);
            marker.processAll(template.settings.getImageQuality(), (r) -> {
                out.println(r.toString());
            });
        }

        out.println(strings[3]);
    }

    /**
     * Unknown keys are ignored, and a repeated key keeps its last value. An odd argument count
     * makes `args[i+1]` throw, which `main` logs before exiting with 1.
     */
    public void parseArguments(String[] args) throws Throwable {
        for (int i=0;  i < args.length; i+=2) {
            String key = args[i],value = args[i+1];
            if (key.equals(strings[0])) {
                images = loadImages(value);
            } else if (key.equals(strings[2])) {
                template = loadTemplate(value);
            }
        }
    }

    /**
     * The file streams are closed by try-with-resources, even when `read` throws.
     */
    private static List<WatermarkEntry> loadImages(String fileName) throws Throwable {
        try (FileInputStream fis = new FileInputStream(fileName);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            return WatermarkEntry.read(bis);
        }
    }

    /**
     * The state is read into a new manager, so a read failure leaves `template` unchanged.
     */
    private WatermarkManager loadTemplate(String fileName) throws Throwable {
        WatermarkManager manager = new WatermarkManager();
        try (FileInputStream fis = new FileInputStream(fileName);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            manager.readState(bis);
            return manager;
        }
    }
}

package com.talsalia.vmark.watermark;

import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.Messages;
import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.StringUtils;
import com.talsalia.vmark.imaging.ImageInfo;
import com.talsalia.vmark.imaging.ImageLoader;
import com.talsalia.vmark.imaging.ImageSize;
import com.talsalia.vmark.util.IO;
import com.dravevex.FreeImageBitmap;
import com.talsalia.vmark.watermark.items.BackgroundFilter;
import com.talsalia.vmark.watermark.items.TextWatermarkItem;
import com.talsalia.vmark.watermark.items.WatermarkItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class ImageWatermarker {
    private final WatermarkManager context;
    private final List<WatermarkEntry> tasks;
    private final boolean leaveNotice;

    public static void watermarkImage(BufferedImage image, ImageInfo photo, List<WatermarkItem> items, boolean autoScaled, boolean leaveNotice) throws Exception {
        Graphics2D g = image.createGraphics();
        try {
            watermarkGraphics(g, image, photo, items, autoScaled, leaveNotice);
        } finally {
            g.dispose();
        }
    }

    public static void watermarkGraphics(Graphics2D g, BufferedImage image, ImageInfo photo, List<WatermarkItem> items, boolean autoScaled, boolean leaveNotice) throws Exception {
        Dimension viewport = new Dimension(image.getWidth(), image.getHeight());
        ImageWatermarker.paintItems(g, viewport, items, photo, false, autoScaled);
        String[] stringTable = WatermarkManager.getStringTable();
        if (leaveNotice) {
            TextWatermarkItem item = new TextWatermarkItem();
            item.setText(Messages.get(MessageKey.NAG_TEXT));
            item.setFontSize(150);
            ImageSize size = item.getScaledSize();
            if (image.getWidth() >= image.getHeight()) {
                item.setScale(image.getHeight()/40/size.height);
                if (stringTable == null) {
                    item.setScale(image.getHeight()/80/size.height);
                }
            } else {
                item.setScale(image.getHeight()/80/size.height);
            }
            item.setAnchor(Anchor.SOUTH);
            item.setMargin(item.getScaledSize().height/5.0d);
            item.setFilter(new BackgroundFilter(0.25d, 1.0d, new Color(0x66000000, true)));
            ImageWatermarker.paintItem(g, viewport, item, null, false, false);
        }
    }

    public static void paintItems(Graphics2D g, Dimension workArea, List<WatermarkItem> items, ImageInfo info, boolean isEditing, boolean autoScaled) throws Exception {
        String[] stringTable = WatermarkManager.getStringTable();
        for (WatermarkItem item : items) {
            ImageWatermarker.paintItem(g, workArea, item, info, isEditing, autoScaled);
            if (stringTable == null) {
                break;
            }
        }
    }

    public static void paintItem(Graphics2D g, Dimension workArea, WatermarkItem item, ImageInfo info, boolean isEditing, boolean autoScaled) throws Exception {
        Graphics2D g2 = (Graphics2D)g.create();
        try {
            synchronized (item.getLock()) {
                if (item instanceof ImageCallback) {
                    ((ImageCallback)item).accept(info);
                }
                AffineTransform transform = item.getTransform(workArea, autoScaled);
                AffineTransform old = g.getTransform();
                old.concatenate(transform);
                g2.setTransform(old);
                item.paint(g2, workArea, isEditing);
            }
        } finally {
            g2.dispose();
        }
    }

    public ImageWatermarker(WatermarkManager context, List<WatermarkEntry> tasks, boolean leaveNotice) {
        this.context = context;
        this.tasks = tasks;
        this.leaveNotice = leaveNotice;
    }

    public ConditionList processAll(int outputQuality, ResultCallback callback) throws Throwable {
        String[] stringTable = WatermarkManager.getStringTable();
        try {
            if (outputQuality <= 0 || outputQuality > 100) {
                outputQuality = 95;
            }
        } catch (Exception e) {
            throw ImageWatermarker.wrapException(e);
        }
        ConditionList results = new ConditionList();
        List<WatermarkItem> sharedItems = this.context.getItemsForFirstImage();
        for (WatermarkEntry task : this.tasks) {
            String output;
            boolean autoScaled = this.context.settings.getAutoScale();
            List<WatermarkItem> items = sharedItems;
            if (this.context.hasPairs(task.key)) {
                items = this.context.copyItemsFor(task.key);
                autoScaled = false;
            }

            WatermarkResult result;
            try {
                output = this.processFile(task.key, task.value, task.position, task.length, items, outputQuality, autoScaled);
                result = new WatermarkResult(task.key, output, null);
            } catch (Exception inner) {
                // the message travels on one result line; an exception without one is named by its class
                String message = inner.getMessage() != null ? inner.getMessage() : inner.toString();
                result = new WatermarkResult(task.key, null, message.replace('\r', ' ').replace('\n', ' '));
            }

            try {
                results.add(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            } catch (Exception e) {
                throw ImageWatermarker.wrapException(e);
            }
            if (stringTable == null) {
                break;
            }
        }

        return results;
    }

    public String processFile(String srcPath, String destPath, int index, int count, List<WatermarkItem> items, int quality, boolean autoScaled) throws Exception {
        String[] stringTable = WatermarkManager.getStringTable();
        int number = 2;
        FreeImageBitmap bitmap = null;
        try {
            if (IO.exists(destPath)) {
                Path newDestPath;
                Path destFile = Paths.get(destPath);
                String ext = IO.getExtension(destPath);
                String fileName = destFile.getFileName().toString();
                String dir = destFile.getParent().toString();
                String baseName = fileName.substring(0, fileName.length() - ext.length() - 1);
                newDestPath = Paths.get(dir, baseName + strings[11] + number + strings[15] + ext);
                // Count up until the numbered file name is free.
                while (true) {
                    if (Files.exists(newDestPath)) {
                        ++number;
                        newDestPath = Paths.get(dir, baseName + strings[11] + number + strings[15] + ext);
                        try {
                            if (stringTable == null) {
                                break;
                            }
                            if (stringTable != null) {
                                continue;
                            }
                        } catch (RuntimeException e) {
                            throw ImageWatermarker.wrapException(e);
                        }
                        Notifier.show(strings[13]);
                    }
                    destPath = newDestPath.toString();
                    break;
                }
            }
            Path destDir = Paths.get(destPath).getParent();
            try {
                if (!Files.isDirectory(destDir)) {
                    Files.createDirectories(destDir);
                }
            } catch (RuntimeException e) {
                throw ImageWatermarker.wrapException(e);
            }
            bitmap = ImageLoader.openImage(srcPath, true);
            try {
                if (bitmap == null) {
                    throw new RuntimeException(Messages.get(MessageKey.ERROR_FILE_CORRUPTED));
                }
            } catch (RuntimeException e) {
                throw ImageWatermarker.wrapException(e);
            }
            ImageInfo imageInfo = ImageLoader.buildPhotoInfo(srcPath, bitmap);
            imageInfo = imageInfo.derive(index, count);
            try {
                if (this.context.settings.getResizeSettings().isEnabled() && autoScaled) {
                    FreeImageBitmap resized = this.resize(bitmap);
                    if (resized != null) {
                        bitmap.unload();
                        bitmap = resized;
                        imageInfo = imageInfo.scaled(resized.getWidth(), resized.getHeight());
                    }
                }
            } catch (RuntimeException e) {
                throw ImageWatermarker.wrapException(e);
            }
            BufferedImage rawImage = null;
            try {
                rawImage = WatermarkItem.requiresCopy(items) ? bitmap.toIntImage() : bitmap.asRasterView();
            } catch (RuntimeException e) {
                throw ImageWatermarker.wrapException(e);
            }
            try {
                if (rawImage == null) {
                    throw new RuntimeException(Messages.get(MessageKey.ERROR_FILE_CORRUPTED));
                }
            } catch (RuntimeException e) {
                throw ImageWatermarker.wrapException(e);
            }
            ImageWatermarker.watermarkImage(rawImage, imageInfo, items, autoScaled, this.leaveNotice);
            if (!FreeImageBitmap.isNativeBacked(rawImage)) {
                FreeImageBitmap newBitmap = FreeImageBitmap.fromBufferedImage(rawImage);
                try {
                    if (newBitmap == null) {
                        throw new RuntimeException(strings[0]);
                    }
                } catch (RuntimeException e) {
                    throw ImageWatermarker.wrapException(e);
                }
                newBitmap.copyMetadataFrom(bitmap);
                bitmap.unload();
                bitmap = newBitmap;
            }
            try {
                FreeImageBitmap resized;
                if (this.context.settings.getResizeSettings().isEnabled() && !autoScaled && (resized = this.resize(bitmap)) != null) {
                    bitmap.unload();
                    bitmap = resized;
                }
            } catch (RuntimeException e) {
                throw ImageWatermarker.wrapException(e);
            }
            this.writeMetadata(bitmap, destPath);
            this.saveImage(destPath, quality, bitmap);
            return destPath;
        } finally {
            // Release the current bitmap on every path.
            if (bitmap != null) {
                bitmap.unload();
            }
        }
    }

    protected void saveImage(String destPath, int quality, FreeImageBitmap bitmap) throws Exception {
        try {
            if (!ImageLoader.trySave(bitmap, destPath, quality)) {
                throw new RuntimeException(strings[1]);
            }
        } catch (RuntimeException e) {
            throw ImageWatermarker.wrapException(e);
        }
    }

    public void writeMetadata(FreeImageBitmap bitmap, String destPath) throws Exception {
        String plainText;
        String[] stringTable = WatermarkManager.getStringTable();
        String text = this.context.settings.getCopyright();
        try {
            if (StringUtils.areEqual(text, "")) {
                return;
            }
            if (text.contains("\u00a9") || text.toLowerCase().contains(strings[12])) {
                plainText = text.replaceAll(strings[4], "").replace("\u00a9", "").trim();
            } else {
                plainText = text;
                text = strings[5] + text;
                if (stringTable == null) {
                    plainText = text.replaceAll(strings[4], "").replace("\u00a9", "").trim();
                }
            }
        } catch (RuntimeException e) {
            throw ImageWatermarker.wrapException(e);
        }
        try {
            bitmap.setMetadata(strings[9], strings[18], text);
            bitmap.setMetadata(strings[7], strings[8], plainText);
            bitmap.setMetadata(strings[10], strings[8], plainText);
            bitmap.setMetadata(strings[10], strings[18], text);
            if (destPath.endsWith(strings[17]) || destPath.endsWith(strings[3])) {
                bitmap.setMetadata(strings[2], strings[18], text);
            }
            if (destPath.endsWith(strings[14])) {
                bitmap.setMetadata(strings[6], strings[8], plainText);
                bitmap.setMetadata(strings[6], strings[18], text);
            }
        } catch (RuntimeException e) {
            throw ImageWatermarker.wrapException(e);
        }
    }

    protected FreeImageBitmap resize(FreeImageBitmap source) throws Exception {
        Dimension newSize = this.context.settings.getResizeSettings().getTargetSize(source.getDimension());
        FreeImageBitmap newImage = source.resize(newSize.width, newSize.height);
        try {
            if (newImage == null || newImage.isEmpty()) {
                throw new RuntimeException(strings[16]);
            }
        } catch (RuntimeException e) {
            throw ImageWatermarker.wrapException(e);
        }
        return newImage;
    }

    private static final String[] strings;

    // Returns the exception unchanged.
    private static Exception wrapException(Exception s) {
        return s;
    }

    // Decodes the string table in two passes with different keys.
    static {
        String[] table = new String[19];
        int count = 0;
        String data = "^&Qf\256\333\031o<Y'\253\321\010nnD/\272\316\030x+\024%\266\317\001nnZ)\255\232\017onW)\267\314\010x:Q\"\036^&Qf\251\323\016~;F#\371\331\002\177\"Pf\267\325\031*,Qf\252\333\033o*\004C\036`\005\004$:] \015\"q]o\272\325\035s<]!\261\316\002\243n\010I\001y\013\234\3649Y\011O\026}\000\206\367,C\000\006K<@/\252\316\010I\001y\013\234\3649Y\010I\001y\013\234\3649Y\002*f\011i!D?\253\323\012b:#^&Qf\267\317\000h+F#\275\232\013c\"Qf\267\333\000o=\024'\253\337M\177=Q\"\371\317\035";
        int dataLength = data.length();
        char chunkLength = '.';
        int offset = -1;
        outer:
        while (true) {
            int key = 80;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 90;
                            break;
                        case 1:
                            mask = 30;
                            break;
                        case 2:
                            mask = 100;
                            break;
                        case 3:
                            mask = 22;
                            break;
                        case 4:
                            mask = 137;
                            break;
                        case 5:
                            mask = 234;
                            break;
                        default:
                            mask = 61;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);
                String decoded = new String(chars).intern();
                switch (phase) {
                    case 0:
                        table[count++] = decoded;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            break;
                        }
                        strings = table;
                        break outer;
                    default:
                        table[count++] = decoded;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "\277\245\301\272\002\270\373 \305\275\312\3752H\225\345\240\335\270bB\231\344\271\313\375,N\202\261\267\312\3750D\205\370\257\312\271\004\277\277\337\272\017\322\272\337\2440H\221\371\241\341\2626H\225\364";
                        dataLength = data.length();
                        chunkLength = '\u0004';
                        offset = -1;
                        break;
                }
                key = 203;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                phase = 0;
            }
        }
    }
}

package com.talsalia.vmark.watermark;

import com.talsalia.vmark.MessageKey;
import com.talsalia.vmark.Messages;
import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.StringUtils;
import com.talsalia.vmark.imaging.ImageInfo;
import com.talsalia.vmark.imaging.ImageLoader;
import com.talsalia.vmark.imaging.ImageSize;
import com.talsalia.vmark.util.FileUtils;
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
    private final boolean overwrite;

    public static void watermarkImage(BufferedImage image, ImageInfo photo, List<WatermarkItem> items, boolean dynamicToken, boolean leaveNotice) throws Exception {
        Graphics2D g = image.createGraphics();
        try {
            watermarkGraphics(g, image, photo, items, dynamicToken, leaveNotice);
        } finally {
            g.dispose();
        }
    }

    public static void watermarkGraphics(Graphics2D g, BufferedImage image, ImageInfo photo, List<WatermarkItem> items, boolean dynamicToken, boolean leaveNotice) throws Exception {
        Dimension viewport = new Dimension(image.getWidth(), image.getHeight());
        ImageWatermarker.paintItems(g, viewport, items, photo, false, dynamicToken);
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
            item.setBackgroundFilter(new BackgroundFilter(0.25d, 1.0d, new Color(0x66000000, true)));
            ImageWatermarker.paintItem(g, viewport, item, null, false, false);
        }
    }

    public static void paintItems(Graphics2D g, Dimension workArea, List<WatermarkItem> items, ImageInfo info, boolean isEditing, boolean showBlackBackground) throws Exception {
        String[] stringTable = WatermarkManager.getStringTable();
        for (WatermarkItem item : items) {
            ImageWatermarker.paintItem(g, workArea, item, info, isEditing, showBlackBackground);
            if (stringTable == null) {
                break;
            }
        }
    }

    public static void paintItem(Graphics2D g, Dimension workArea, WatermarkItem item, ImageInfo info, boolean isEditing, boolean showBlackBackground) throws Exception {
        Graphics2D g2 = (Graphics2D)g.create();
        try {
            synchronized (item.getLock()) {
                if (item instanceof ImageCallback) {
                    ((ImageCallback)item).accept(info);
                }
                AffineTransform transform = item.getTransform(workArea, showBlackBackground);
                AffineTransform old = g.getTransform();
                old.concatenate(transform);
                g2.setTransform(old);
                item.paint(g2, workArea, isEditing);
            }
        } finally {
            g2.dispose();
        }
    }

    public ImageWatermarker(WatermarkManager context, List<WatermarkEntry> tasks, boolean overwrite) {
        this.context = context;
        this.tasks = tasks;
        this.overwrite = overwrite;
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
            boolean dryRun = this.context.namer.isResizeFirst();
            List<WatermarkItem> items = sharedItems;
            if (this.context.hasPairs(task.key)) {
                items = this.context.copyItemsFor(task.key);
                dryRun = false;
            }

            WatermarkResult result;
            try {
                output = this.processFile(task.key, task.value, task.position, task.length, items, outputQuality, dryRun);
                result = new WatermarkResult(task.key, output, null);
            } catch (Exception inner) {
                result = new WatermarkResult(task.key, null, inner.getMessage());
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

    public String processFile(String srcPath, String destPath, int maxWidth, int maxHeight, List<WatermarkItem> items, int quality, boolean dryRun) throws Exception {
        String[] stringTable = WatermarkManager.getStringTable();
        int index = 2;
        com.dravevex.h_2 bitmap = null;
        try {
            if (FileUtils.exists(destPath)) {
                Path newDestPath;
                Path destFile = Paths.get(destPath);
                String ext = FileUtils.getExtension(destPath);
                String fileName = destFile.getFileName().toString();
                String dir = destFile.getParent().toString();
                String baseName = fileName.substring(0, fileName.length() - ext.length() - 1);
                newDestPath = Paths.get(dir, baseName + strings[11] + index + strings[15] + ext);
                // Count up until the numbered file name is free.
                while (true) {
                    if (Files.exists(newDestPath)) {
                        ++index;
                        newDestPath = Paths.get(dir, baseName + strings[11] + index + strings[15] + ext);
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
            imageInfo = imageInfo.withMaxSize(maxWidth, maxHeight);
            try {
                if (this.context.namer.getResizeSettings().isEnabled() && dryRun) {
                    com.dravevex.h_2 resized = this.resize(bitmap);
                    if (resized != null) {
                        bitmap.a();
                        bitmap = resized;
                        imageInfo = imageInfo.withSize(resized.c(), resized.d());
                    }
                }
            } catch (RuntimeException e) {
                throw ImageWatermarker.wrapException(e);
            }
            BufferedImage rawImage = null;
            try {
                rawImage = WatermarkItem.requiresCopy(items) ? bitmap.o() : bitmap.p();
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
            ImageWatermarker.watermarkImage(rawImage, imageInfo, items, this.context.namer.isResizeFirst(), this.overwrite);
            if (!com.dravevex.h_2.b(rawImage)) {
                com.dravevex.h_2 newBitmap = com.dravevex.h_2.a(rawImage);
                try {
                    if (newBitmap == null) {
                        throw new RuntimeException(strings[0]);
                    }
                } catch (RuntimeException e) {
                    throw ImageWatermarker.wrapException(e);
                }
                newBitmap.a(bitmap);
                bitmap.a();
                bitmap = newBitmap;
            }
            try {
                com.dravevex.h_2 resized;
                if (this.context.namer.getResizeSettings().isEnabled() && !dryRun && (resized = this.resize(bitmap)) != null) {
                    bitmap.a();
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
                bitmap.a();
            }
        }
    }

    protected void saveImage(String destPath, int quality, com.dravevex.h_2 bitmap) throws Exception {
        try {
            if (!ImageLoader.tryLoad(bitmap, destPath, quality)) {
                throw new RuntimeException(strings[1]);
            }
        } catch (RuntimeException e) {
            throw ImageWatermarker.wrapException(e);
        }
    }

    public void writeMetadata(com.dravevex.h_2 bitmap, String destPath) throws Exception {
        String plainText;
        String[] stringTable = WatermarkManager.getStringTable();
        String text = this.context.namer.getMetadataText();
        try {
            if (StringUtils.areEqual(text, "")) {
                return;
            }
            if (text.contains("") || text.toLowerCase().contains(strings[12])) {
                plainText = text.replaceAll(strings[4], "").replace("", "").trim();
            } else {
                plainText = text;
                text = strings[5] + text;
                if (stringTable == null) {
                    plainText = text.replaceAll(strings[4], "").replace("", "").trim();
                }
            }
        } catch (RuntimeException e) {
            throw ImageWatermarker.wrapException(e);
        }
        try {
            bitmap.a(strings[9], strings[18], text);
            bitmap.a(strings[7], strings[8], plainText);
            bitmap.a(strings[10], strings[8], plainText);
            bitmap.a(strings[10], strings[18], text);
            if (destPath.endsWith(strings[17]) || destPath.endsWith(strings[3])) {
                bitmap.a(strings[2], strings[18], text);
            }
            if (destPath.endsWith(strings[14])) {
                bitmap.a(strings[6], strings[8], plainText);
                bitmap.a(strings[6], strings[18], text);
            }
        } catch (RuntimeException e) {
            throw ImageWatermarker.wrapException(e);
        }
    }

    protected com.dravevex.h_2 resize(com.dravevex.h_2 source) throws Exception {
        Dimension newSize = this.context.namer.getResizeSettings().getTargetSize(source.e());
        com.dravevex.h_2 newImage = source.b(newSize.width, newSize.height);
        try {
            if (newImage == null || newImage.b()) {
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
        String data = "";
        int dataLength = "".length();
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
                        data = "";
                        dataLength = "".length();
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

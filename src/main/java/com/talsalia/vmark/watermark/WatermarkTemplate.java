package com.talsalia.vmark.watermark;

import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.imaging.ImageInfo;
import com.talsalia.vmark.imaging.Thumbnail;
import com.talsalia.vmark.watermark.items.WatermarkItem;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A ready-made watermark the user can pick: it makes its items for a picture and draws a preview.
 */
public abstract class WatermarkTemplate {

    private static boolean flag = true;

    /** The edition the template needs (1 trial ... 4); templates above the current edition ask to upgrade. */
    public final int licenseType;

    protected WatermarkTemplate(int licenseType) {
        this.licenseType = licenseType;
    }

    /** New items of this template laid out for the picture. */
    public abstract WatermarkItem[] apply(ImageInfo imageInfo);

    /**
     * The templates the program ships (templates.txt beside this class): one a line, the edition it
     * needs, a blank and a spec in WatermarkParser's format; lines starting with # are comments.
     */
    public static List<WatermarkTemplate> getBuiltInTemplates() {
        List<WatermarkTemplate> templates = new Vector<>();
        try (InputStream in = WatermarkTemplate.class.getResourceAsStream("templates.txt")) {
            if (in == null)
                return templates;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int blank = line.indexOf(' ');
                if (line.isEmpty() || line.startsWith("#") || blank < 0)
                    continue;
                templates.add(new WatermarkParser(line.substring(blank + 1).trim(), Integer.parseInt(line.substring(0, blank))));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return templates;
    }

    public static boolean getFlag() {
        return flag;
    }

    public static void setFlag(boolean value) {
        flag = value;
    }

    /** The thumbnail with the template drawn on it, as the picture it stands for would get it. */
    public BufferedImage render(Thumbnail thumbnail, ImageInfo imageInfo) throws Exception {
        BufferedImage source = thumbnail.image;
        BufferedImage result = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        try {
            g.drawImage(source, 0, 0, null);
            int width = imageInfo.getWidth() > 0 ? imageInfo.getWidth() : source.getWidth();
            int height = imageInfo.getHeight() > 0 ? imageInfo.getHeight() : source.getHeight();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.scale(source.getWidth() / (double) width, source.getHeight() / (double) height);
            WatermarkItem[] items = apply(imageInfo.scaled(width, height));
            ImageWatermarker.paintItems(g, new Dimension(width, height), Arrays.asList(items), imageInfo, false, false);
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        } finally {
            g.dispose();
        }
        return result;
    }
}

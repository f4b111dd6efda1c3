/*
 * Removes an image's background. Eight border pixels (the corners and edge midpoints) are sampled,
 * and the background is taken to be the sample whose lightness most of the others share.
 * `ColorDistanceFilter` then makes pixels near that lightness transparent. The filtered result is
 * drawn into a new image from `BitmapUtils.createImage`.
 */
package com.talsalia.vmark.imaging;

import com.dravevex.BitmapUtils;

import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;

public class BackgroundRemover {
    /**
     * Only lightness is compared, within 0.001. Each candidate counts itself, so with any samples
     * the result is never null. With five matching samples the first of them wins, because a tie
     * does not replace the favorite. A zero-sized image makes `getRGB` throw.
     */
    public static LabColor findBackgroundColor(BufferedImage source) {
        LabColor[] cols = new LabColor[]{
            new LabColor(source.getRGB(0,0)),
            new LabColor(source.getRGB(0,source.getHeight() / 2)),
            new LabColor(source.getRGB(0,source.getHeight() - 1)),
            new LabColor(source.getRGB(source.getWidth() / 2,0)),
            new LabColor(source.getRGB(source.getWidth() / 2,source.getHeight() - 1)),
            new LabColor(source.getRGB(source.getWidth() - 1,0)),
            new LabColor(source.getRGB(source.getWidth() - 1,source.getHeight() / 2)),
            new LabColor(source.getRGB(source.getWidth() - 1,source.getHeight() - 1))
        };

        LabColor favorite = null;
        int favoriteCount = 0;

        for (LabColor candidate : cols) {
            int count = 0;
            for (LabColor testing : cols) {
                if (Math.abs(testing.lightness- candidate.lightness) < 0.001) count++;
            }
            if (count > favoriteCount) {
                favoriteCount = count;
                favorite = candidate;
            }
        }
        return favorite;
    }

    public static BufferedImage removeBackground(BufferedImage source) {
        return filterBackground(source,findBackgroundColor(source));
    }

    public static BufferedImage filterBackground(BufferedImage source, LabColor backgroundColor) {
        ColorDistanceFilter cdf = new ColorDistanceFilter(backgroundColor);
        FilteredImageSource imageSource = new FilteredImageSource(source.getSource(),cdf);
        java.awt.Image filtered = Toolkit.getDefaultToolkit().createImage(imageSource);
        // The output takes its size from the filtered image rather than from `source`.
        BufferedImage output = BitmapUtils.createImage(filtered.getWidth(null), filtered.getHeight(null), 32);
        Graphics2D gx = output.createGraphics();
        gx.drawImage(filtered,0,0,null);
        gx.dispose();
        // The graphics context and the intermediate image are both released once the copy exists.
        filtered.flush();
        return output;
    }

}

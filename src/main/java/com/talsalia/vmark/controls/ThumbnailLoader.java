/*
 * Renders previews of watermark templates over a background made from the image at the configured
 * path. createTask builds that background once for each path and size: a thumbnail darkened with a
 * half-transparent black fill, plus photo metadata. It caches both, then queues one
 * WatermarkRenderTask per request on a single thread. setPath drops the cached thumbnail so the
 * next request rebuilds it. The static accessors give other classes in the package the cached
 * thumbnail, the metadata and the filter.
 */
package com.talsalia.vmark.controls;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.util.Date;

import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.Settings;
import com.talsalia.vmark.UiScale;
import com.talsalia.vmark.imaging.BufferedImages;
import com.talsalia.vmark.imaging.ImageInfo;
import com.talsalia.vmark.imaging.ImageLoader;
import com.talsalia.vmark.imaging.Thumbnail;
import com.talsalia.vmark.watermark.WatermarkTemplate;

/**
 * Renders watermark template previews over a darkened thumbnail of the image at the configured path.
 */
public class ThumbnailLoader extends AbstractImageLoader<WatermarkTemplate> {
    private String path;
    private Thumbnail cachedImage;
    private ImageInfo cachedMetadata;

    /**
     * True when the filter's order differs from size. The order is multiplied by UiScale.factor
     * only when high resolution and UI scaling are both on. For order 100 and factor 1.5 with both
     * on, size 150 matches and size 100 does not. A null filter or an order of zero or less never
     * counts as mismatched.
     */
    public static boolean hasMismatchedSize(ItemFilter<?> source, int size) {
        if (source == null || source.getOrder() <= 0)
            return false;

        if (Settings.highResolution) {
            return !UiScale.enabled && source.getOrder() != size ||
                    UiScale.enabled && (int) (source.getOrder() * UiScale.factor) != size;
        }

        return source.getOrder() != size;
    }

    public ThumbnailLoader() {
        super(1);
    }

    /**
     * An equal path keeps the cache. Any other path, null included, flushes and drops the
     * thumbnail. The metadata is left in place and is overwritten when the thumbnail is rebuilt.
     */
    public void setPath(String path) {
        if (this.path != null && this.path.equals(path))
            return;

        this.path = path;

        if (cachedImage != null) {
            cachedImage.image.flush();
            cachedImage = null;
        }
    }

    private ItemFilter<WatermarkTemplate> filter;

    public void setFilter(ItemFilter<WatermarkTemplate> filter) {
        this.filter = filter;
    }

    @Override
    public TaskBatch createTask(WatermarkTemplate item, int size, ResultCallback<WatermarkTemplate> callback) {
        String cacheRoot = getCacheRoot();

        // The background is rebuilt only when there is none or its width differs from the
        // requested size. A cached 128-wide image and a request for 256 cause a rebuild, while
        // repeated requests for 256 reuse it. The old image is flushed first to release its
        // resources.
        if (cachedImage == null || cachedImage.image == null || cachedImage.image.getWidth() != size) {
            if (cachedImage != null && cachedImage.image != null)
                cachedImage.image.flush();

            try {
                cachedImage = ImageLoader.createThumbnail(path, size, size);

                Graphics2D graphics = cachedImage.image.createGraphics();
                try {
                    // Black at alpha 128 of 255 over the whole thumbnail darkens it by about half.
                    graphics.setColor(new Color(0, 0, 0, 128));
                    graphics.fillRect(0, 0, cachedImage.image.getWidth(), cachedImage.image.getHeight());
                }
                finally {
                    graphics.dispose();
                }

                // Both recorded dimensions become the larger one, so a 300 by 200 thumbnail is
                // recorded as 300 by 300; the image itself is not resized.
                cachedImage.height = cachedImage.width = Math.max(cachedImage.height, cachedImage.width);

                ImageInfo imageInfo = ImageLoader.readPhotoInfo(path);
                // The second argument is the size model's value when a filter is set and 10
                // otherwise. The cast requires the filter to be a VirtualScrollPanel; any other
                // ItemFilter throws ClassCastException.
                cachedMetadata = imageInfo.derive(-1, filter != null ? ((VirtualScrollPanel) filter).sizeModel.getValue() : 10);
            }
            catch (IOException e) {
                // When reading fails, a blank size by size image and default metadata are cached
                // instead, so the render task still runs. Because this image's width equals size,
                // later requests at that size reuse it rather than retrying until setPath changes
                // the path.
                e.printStackTrace();

                cachedImage = new Thumbnail();
                cachedImage.image = BufferedImages.create(size, size);
                cachedImage.width = cachedImage.height = size;

                cachedMetadata = new ImageInfo("", size, size, -1, 10, new Date());
            }
        }

        // One render task per template, wrapped in a batch so it can be removed before it runs.
        WatermarkRenderTask renderTask = new WatermarkRenderTask(this, item, callback);
        execute(renderTask);

        TaskBatch taskBatch = new TaskBatch(renderTask);

        if (cacheRoot != null)
            Notifier.setTable(lookupKey);

        return taskBatch;
    }

    static ItemFilter getFilter(ThumbnailLoader loader) {
        return loader.filter;
    }

    static Thumbnail getCachedImage(ThumbnailLoader loader) {
        return loader.cachedImage;
    }

    static ImageInfo getCachedMetadata(ThumbnailLoader loader) {
        return loader.cachedMetadata;
    }

    private static String cacheRoot;

    public static void setCacheRoot(String cacheRoot) {
        ThumbnailLoader.cacheRoot = cacheRoot;
    }

    public static String getCacheRoot() {
        return cacheRoot;
    }

    private static final String lookupKey;

    static {
        setCacheRoot(null);
        char[] chars = "\034\022\345&\251\323=\015'\3723\263\333,\037".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 181;
                    break;
                case 3:
                    key = 107;
                    break;
                case 4:
                    key = 248;
                    break;
                case 5:
                    key = 143;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (61 ^ key));
            i++;
        } while (i < chars.length);
        lookupKey = new String(chars).intern();
    }
}

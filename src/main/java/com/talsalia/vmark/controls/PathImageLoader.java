/*
 * Loads thumbnails of image files by path. Unless the optional filter rejects the path, each
 * request queues two tasks on the inherited executor: a primary ImageLoadTask and a fallback
 * CachedImageLoadTask. Both report to the same callback and are returned together in one
 * TaskBatch, so they can be removed together. Subclasses can replace either task through the two
 * protected factory methods.
 */
package com.talsalia.vmark.controls;

import java.awt.image.BufferedImage;

import javax.imageio.IIOException;

import com.talsalia.vmark.imaging.ImageLoader;
import com.talsalia.vmark.imaging.PriorityTask;

public class PathImageLoader extends AbstractImageLoader<String> {
    public PathImageLoader() {
        this(1);
    }

    public PathImageLoader(int threadCount) {
        super(threadCount);
    }

    /**
     * Passes size as both the width and the height argument and returns only the image of the
     * resulting thumbnail.
     */
    public BufferedImage loadImage(String path, int size) throws IIOException {
        return ImageLoader.createThumbnail(path, size, size).image;
    }

    //region Filters

    private ItemFilter<String> filter;

    public void setFilter(ItemFilter<String> filter) {
        this.filter = filter;
    }

    //endregion

    @Override
    public TaskBatch createTask(String path, int size, ResultCallback<String> callback) {
        // A rejected path gives a null batch instead of queued work; isNotQueued treats a null
        // batch as not queued.
        if (filter != null && !filter.accepts(path))
            return null;

        PriorityTask primaryTask = createPrimaryTask(path, size, callback);
        PriorityTask fallbackTask = createFallbackTask(path, size, callback);

        // The primary task's priority must be strictly greater than the fallback's. For example,
        // priorities 5 and 5 throw before either task is queued.
        if (primaryTask != null && primaryTask.priority() <= fallbackTask.priority())
            throw new RuntimeException(errorMessage2);

        // If a subclass returns null for the primary, only the fallback is queued, and the batch
        // still keeps that null in its first slot.
        if (primaryTask != null)
            execute(primaryTask);

        execute(fallbackTask);

        return new TaskBatch(new PriorityTask[]{primaryTask, fallbackTask});
    }

    protected PriorityTask createPrimaryTask(String path, int size, ResultCallback<String> callback) {
        return new ImageLoadTask(this, path, size, callback);
    }

    protected PriorityTask createFallbackTask(String path, int size, ResultCallback<String> callback) {
        return new CachedImageLoadTask(this, path, size, callback);
    }

    static ItemFilter getFilter(PathImageLoader loader) {
        return loader.filter;
    }

    private static final String errorMessage2;

    static {
        char[] chars = "vpI\032g\237\245Oy^C7\231\255Qs\014Wb\236\270\002pMLr\315\255\002pE]\177\210\276\002h^Sx\237\245Va\014N\177\214\242\002lD_7\213\255NtN[t\206\354Vy_Q".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 219;
                    break;
                case 1:
                    key = 225;
                    break;
                case 2:
                    key = 213;
                    break;
                case 3:
                    key = 195;
                    break;
                case 4:
                    key = 238;
                    break;
                case 5:
                    key = 20;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (249 ^ key));
            i++;
        } while (i < chars.length);
        errorMessage2 = new String(chars).intern();
    }
}

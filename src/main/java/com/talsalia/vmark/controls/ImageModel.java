package com.talsalia.vmark.controls;

import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.Settings;
import com.talsalia.vmark.UiScale;

import org.jdesktop.core.animation.timing.Animator;

/**
 * Encapsulates an image loader and renderer with a model.
 */
public class ImageModel<T> extends Notifier<ImageModel<T>> implements ResultCallback<T> {
    private final AbstractImageLoader<T> loader;
    private T value;

    private float progress;
    private Animator animation;
    private float targetProgress;

    protected BufferedImage image;
    public int state; // 0=No image, 1=Loading, 2=OK, 3=Error, 4=Stale

    public boolean isLoading() {
        return state == 1;
    }

    public boolean isFailed() {
        return state == 3;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        if (this.value == value)
            return;

        this.value = value;
        clearImage();

        firePropertyChange(propertyNames[2]);
    }

    public float fadeAlpha;
    public Animator pendingAnimation;

    private TaskBatch currentTask;

    public ImageModel(AbstractImageLoader<T> loader) {
        this.loader = loader;
    }

    public void invalidate() {
        if (state != 3 && state != 0)
            state = 4;
    }

    public BufferedImage getScaledImage(int size) {
        boolean hasCheckpoint = VirtualScrollPanel.getCheckpoint() != null;

        if (UiScale.enabled && Settings.highResolution)
            size = (int) (size * UiScale.factor);

        if (state == 0 || state == 4 || state == 1 && (!loader.hasActiveThreads() || loader.isNotQueued(currentTask))) {
            state = 1;

            if (currentTask != null)
                loader.removeTasks(currentTask);

            currentTask = loader.createTask(value, size, this);

            if (!hasCheckpoint)
                return image;
        }

        if (image != null && image.getWidth() < size) {
            state = 1;

            if (currentTask != null)
                loader.removeTasks(currentTask);

            currentTask = loader.createTask(value, size, this);
        }

        return image;
    }

    public void setImage(BufferedImage image) {
        boolean hasCheckpoint = VirtualScrollPanel.getCheckpoint() != null;

        if (this.image == image)
            return;

        if (this.image != null) {
            fadeAlpha = 1;
            this.image.flush();

            if (hasCheckpoint)
                fadeAlpha = 0;
        }
        else
            fadeAlpha = 0;

        this.image = image;

        if (image != null) {
            state = 2;

            if (hasCheckpoint)
                state = 0;
        }
        else
            state = 0;

        firePropertyChange(propertyNames[1]);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        if (this.progress == progress)
            return;

        if (progress < -1)
            progress = -1;

        if (progress > 1)
            progress = 1;

        this.progress = progress;

        firePropertyChange(propertyNames[0]);
    }

    public void animateTo(float progress) {
        if (this.progress == progress)
            return;

        if (animation != null && animation.isRunning()) {
            if (targetProgress == progress)
                return;
        }

        if (progress < -1)
            progress = -1;

        if (progress > 1)
            progress = 1;

        if (animation != null && animation.isRunning())
            animation.stop();

        final float start  = this.progress;
        targetProgress = progress;

        animation = new Animator.Builder()
            .setDuration(100, TimeUnit.MILLISECONDS)
            .setStartDirection(Animator.Direction.FORWARD)
            .setRepeatCount(1)
            .addTarget(new ProgressFadeListener(this, start))
            .build();

        animation.start();
    }

    @Override
    public void onResult(T item, BufferedImage result, Exception ex) {
        boolean hasCheckpoint = VirtualScrollPanel.getCheckpoint() != null;

        if (value != item && value != null && !value.equals(item))
            return;

        if (ex != null && image == null) {
            state = 3;
            firePropertyChange(propertyNames[1]);

            if (!hasCheckpoint)
                return;
        }

        if (result != null)
            setImage(result);
    }

    void firePropertyChange(String property) {
        super.notifyListeners(this, property);
    }

    private void clearImage() {
        setImage(null);
    }

    static float getTargetProgress(ImageModel model) {
        return model.targetProgress;
    }

    static final String[] propertyNames;

    static {
        String[] array = new String[3];
        int count = 0;
        String packed = "\244\326\270XD\005\245\324\257ZS\005\272\330\242HS";
        int length = packed.length();
        char partLength = '\u0005';
        int index = -1;
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + partLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 14;
                        break;
                    case 1:
                        key = 123;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 255;
                        break;
                    case 4:
                        key = 244;
                        break;
                    case 5:
                        key = 230;
                        break;
                    default:
                        key = 5;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (194 ^ key));
                i++;
            } while (i < chars.length);
            array[count++] = new String(chars).intern();
            if ((index += partLength) >= length)
                break;
            partLength = packed.charAt(index);
        }
        propertyNames = array;
    }
}

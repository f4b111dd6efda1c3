/*
 * Immutable resize setting. getTargetSize turns a picture's size into its output size. write and
 * read store it in an object stream behind a version int, so templates can keep it as four plain
 * values. DEFAULT is used when the stored version is not known.
 */
package com.talsalia.vmark.watermark;

import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The resize setting: when enabled, pictures larger than width x height are scaled down to fit
 * inside it, keeping their proportions; smaller ones keep their size.
 */
public class ReloadAction implements Serializable {

    private static final long serialVersionUID = 2754316021958313467L;

    public static final ReloadAction DEFAULT = new ReloadAction(false, 1920, 1080);

    private final boolean enabled;
    private final int width;
    private final int height;

    public ReloadAction(boolean enabled, int width, int height) {
        this.enabled = enabled;
        this.width = width;
        this.height = height;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The size a picture of the given size gets. */
    public Dimension getTargetSize(Dimension size) {
        // Always returns a new Dimension, so the caller's argument is never changed. The size is
        // kept as it is when resizing is off, the bounds are not positive, or the picture already
        // fits.
        if (!enabled || width <= 0 || height <= 0 || (size.width <= width && size.height <= height))
            return new Dimension(size);
        // The smaller ratio keeps proportions. For example, 4000x3000 into 1920x1080 gives ratios
        // 0.48 and 0.36, so 0.36 gives 1440x1080.
        double factor = Math.min(width / (double) size.width, height / (double) size.height);
        // Math.max keeps each side at least one pixel for very long, thin pictures.
        return new Dimension(Math.max(1, (int) Math.round(size.width * factor)), Math.max(1, (int) Math.round(size.height * factor)));
    }

    public void write(ObjectOutputStream out) throws IOException {
        // Version tag; read accepts only 1 and must read the fields in this order.
        out.writeInt(1);
        out.writeBoolean(enabled);
        out.writeInt(width);
        out.writeInt(height);
    }

    public static ReloadAction read(ObjectInputStream in) throws IOException {
        // On any other tag it returns DEFAULT without reading the boolean and two ints that would
        // follow.
        if (in.readInt() != 1)
            return DEFAULT;
        boolean enabled = in.readBoolean();
        int width = in.readInt();
        int height = in.readInt();
        return new ReloadAction(enabled, width, height);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ReloadAction))
            return false;
        ReloadAction that = (ReloadAction) other;
        return enabled == that.enabled && width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal settings hash alike.
        return (enabled ? 1 : 0) + 31 * width + 961 * height;
    }
}

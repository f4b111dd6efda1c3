package com.talsalia.vmark.imaging;

/**
 * The format pictures are written in: the format of the original, or a forced one.
 * Settings store the constant's name (toString), so names must not change.
 */
public enum ImageFormat {
    ORIGINAL(null), JPEG("jpg"), PNG("png"), TIFF("tif"), GIF("gif"), BMP("bmp");

    private final String extension;

    ImageFormat(String extension) {
        this.extension = extension;
    }

    /** File extension without the dot; null for ORIGINAL, which keeps the original's. */
    public String getExtension() {
        return extension;
    }

    /** A format the program can write (all constants; a stored value that is none of them reads as null). */
    public boolean isValid() {
        return this == ORIGINAL || extension != null;
    }

    @Override
    public String toString() {
        return name();
    }
}

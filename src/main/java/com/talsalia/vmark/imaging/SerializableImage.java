/*
 * Wraps a BufferedImage so it can be stored in a serialized template. The image field is skipped
 * by default serialization. writeObject writes the default fields and then the encoded image
 * bytes, and readObject reads them back in the same order to rebuild the image. Equality compares
 * pixels, while the hash uses only the size.
 */
package com.talsalia.vmark.imaging;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serial;
import java.io.Serializable;
import java.util.Arrays;

/**
 * An image that can be kept in a serialized template: written and read as the bytes of
 * {@link ImageBytesKt#saveToByteArray(BufferedImage)}.
 */
public class SerializableImage implements Serializable
{
	@Serial
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after default reading until readObject sets it from the stored
	 * bytes.
	 */
	private transient BufferedImage image;

	public SerializableImage(BufferedImage image)
	{
		this.image = image;
	}

	public BufferedImage getImage()
	{
		return image;
	}

	public int getWidth()
	{
		return image.getWidth();
	}

	public int getHeight()
	{
		return image.getHeight();
	}

	/** Equal when both images have the same size and pixels. */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof SerializableImage other) || getWidth() != other.getWidth() || getHeight() != other.getHeight())
			return false;
		int w = getWidth(), h = getHeight();
		// Reads every pixel as packed ARGB ints with a row stride of w, so both arrays line up
		// pixel for pixel.
		return Arrays.equals(image.getRGB(0, 0, w, h, null, 0, w), other.image.getRGB(0, 0, w, h, null, 0, w));
	}

	@Override
	public int hashCode()
	{
		// Uses only the size, so any two equal images (same size by equals) hash alike.
		return getWidth() * 31 + getHeight();
	}

	@Serial
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		// Must come after defaultWriteObject and match readObject's order, which reads this byte
		// array second.
		out.writeObject(ImageBytesKt.saveToByteArray(image));
	}

	@Serial
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		image = ImageBytesKt.loadFromByteArray((byte[]) in.readObject());
	}
}

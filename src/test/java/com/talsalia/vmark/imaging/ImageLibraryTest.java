/*
 * Checks BackgroundRemover on a drawn picture, that ImageSize built from int and from double
 * values is one set key, and that SerializableImage survives Java serialization with its image
 * type and every pixel unchanged.
 */
package com.talsalia.vmark.imaging;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Imaging calls that nothing in the program calls yet (BackgroundRemover), and ImageBytes under SerializableImage. */
class ImageLibraryTest
{
	@Test
	void backgroundRemoverMakesThePlainBorderColourTransparentAndKeepsTheSubject()
	{
		// white picture, a grey ring (lightness about 17 below white) around a dark bar that touches the bottom edge
		BufferedImage source = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = source.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 60);
		g.setColor(new Color(0xD0D0D0));
		g.fillRect(20, 15, 20, 45);
		g.setColor(new Color(0x203080));
		g.fillRect(25, 20, 10, 40);
		g.dispose();

		// Border pixels must become fully transparent, the ring of a colour near the border's only
		// partly transparent with its RGB unchanged, and the dark bar opaque, also where it
		// reaches the bottom edge.
		BufferedImage result = BackgroundRemover.removeBackground(source);
		assertEquals(60, result.getWidth());
		assertEquals(60, result.getHeight());
		for (int[] border : List.of(new int[] { 0, 0 }, new int[] { 59, 30 }, new int[] { 10, 59 }))
			assertEquals(0, result.getRGB(border[0], border[1]) >>> 24, "background transparent");
		int ring = result.getRGB(22, 30) >>> 24;
		assertTrue(ring > 0 && ring < 255, "near colour half transparent: " + ring);
		// Only the RGB bits are compared; the mask drops the alpha the remover changed.
		assertEquals(0xFFD0D0D0 & 0xFFFFFF, result.getRGB(22, 30) & 0xFFFFFF);
		assertEquals(0xFF203080, result.getRGB(30, 40), "subject kept");
		assertEquals(0xFF203080, result.getRGB(30, 59), "subject on the edge kept");
	}

	@Test
	void equalSizesAreOneKey()
	{
		// Both sizes must be equal and hash alike, or the set would hold two.
		assertEquals(1, new java.util.HashSet<>(List.of(new ImageSize(40, 20), new ImageSize(40.0, 20.0))).size());
	}

	@Test
	void imageBytesRoundTripIntAndOtherImages() throws Exception
	{
		BufferedImage argb = new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB);
		BufferedImage bgr = new BufferedImage(7, 5, BufferedImage.TYPE_3BYTE_BGR);
		for (int i = 0; i < 35; i++)
		{
			// The multiplier varies all four channels across the 35 pixels, alpha included; the
			// BGR pixels are forced opaque because that type stores no alpha.
			argb.setRGB(i % 7, i / 7, i * 0x07050301);
			bgr.setRGB(i % 7, i / 7, 0xFF000000 | i * 0x070503);
		}
		for (BufferedImage image : List.of(argb, bgr))
		{
			var bytes = new ByteArrayOutputStream();
			try (var out = new ObjectOutputStream(bytes))
			{
				out.writeObject(new SerializableImage(image));
			}
			BufferedImage back;
			try (var in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
			{
				back = ((SerializableImage) in.readObject()).getImage();
			}
			// The type must come back too, for both an int-packed and a byte-packed layout.
			assertEquals(image.getType(), back.getType());
			assertArrayEquals(image.getRGB(0, 0, 7, 5, null, 0, 7), back.getRGB(0, 0, 7, 5, null, 0, 7));
		}
	}
}

/*
 * Snapshot of an item's placement (x, y, scale, anchor), taken from a second item so it can be
 * reapplied later. restoreItem builds a fresh clone carrying that placement. write and the stream
 * constructor store the item as its position in a list shared by both sides, followed by anchor
 * and three doubles. Reading needs the same list and the same field order.
 */
package com.talsalia.vmark.watermark.items;

import com.talsalia.vmark.watermark.Anchor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ItemState {
	public final WatermarkItem item;
	public final double offsetX;
	public final double offsetY;
	public final double scale;
	public final Anchor anchor;
	/**
	 * Exception text used by write when the item is absent from the list; it is built once at
	 * class load.
	 */
	private static final String missingItemMessage;

	static {
		// the message is stored obfuscated and decoded once here
		char[] chars = "\273\311u\362\343\001\264\246\235y\361\343\033\263\267\235|\366\260\033".toCharArray();
		// Each char is XORed with a value picked by its position modulo 7.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 215;
					break;
				case 1:
					mask = 184;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 154;
					break;
				case 4:
					mask = 198;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 222;
					break;
			}
			chars[i] = (char) (chars[i] ^ (5 ^ mask));
		}
		missingItemMessage = new String(chars).intern();
	}

	/**
	 * Placement comes from original, not from item, so the snapshot can pair one item with
	 * another's layout.
	 */
	public ItemState(WatermarkItem item, WatermarkItem original) {
		this.item = item;
		offsetX = original.x;
		offsetY = original.y;
		scale = original.scale;
		anchor = original.anchor;
	}

	public WatermarkItem restoreItem() {
		// reset runs before the stored values are assigned, so it cannot overwrite them.
		WatermarkItem restoration = item.clone();
		restoration.reset();
		restoration.x = offsetX;
		restoration.y = offsetY;
		restoration.scale = scale;
		restoration.anchor = anchor;
		return restoration;
	}

	public void write(ObjectOutputStream stream, java.util.List<WatermarkItem> items) throws IOException {
		// indexOf matches with equals; a missing item aborts the write before anything is written.
		int itemIndex = items.indexOf(item);
		if (itemIndex < 0) {
			throw new RuntimeException(missingItemMessage);
		}

		stream.writeInt(itemIndex);
		stream.writeObject(anchor);
		stream.writeDouble(offsetX);
		stream.writeDouble(offsetY);
		stream.writeDouble(scale);
	}

	/**
	 * Reads in exactly the order write uses. An index outside items makes List.get throw.
	 */
	public ItemState(ObjectInputStream stream, java.util.List<WatermarkItem> items) throws IOException, ClassNotFoundException {
		int index = stream.readInt();
		item = items.get(index);
		anchor = (Anchor) stream.readObject();
		offsetX = stream.readDouble();
		offsetY = stream.readDouble();
		scale = stream.readDouble();
	}
}

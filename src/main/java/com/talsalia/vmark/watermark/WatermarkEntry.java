/*
 * Holds one watermark record, a key and a value with an integer position and length. Lists of
 * these records move through object streams as a count followed by each entry's two UTF strings
 * and two ints. Both stream methods fetch the manager's string table before handling entries, and
 * close the stream they wrap.
 */
package com.talsalia.vmark.watermark;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WatermarkEntry {

	public final String key, value;
	public final int position, length;

	public WatermarkEntry(String key, String value, int position, int length) {
		this.key = key;
		this.value = value;
		this.position = position;
		this.length = length;
	}
	
	/* ********************
	 * static methods
	 * ********************/
	
	public static void write(OutputStream os, List<WatermarkEntry> list) 
			throws IOException {
		// Try-with-resources closes the object stream and with it the caller's output stream.
		try (ObjectOutputStream oos = new ObjectOutputStream(os)) {
			final String[] table = WatermarkManager.getStringTable();
			
			int count = list.size();
			oos.writeInt(count);
			
			Iterator<WatermarkEntry> ite = list.iterator();
			while (ite.hasNext()) {
				WatermarkEntry entry = ite.next();
				// write entry
				oos.writeUTF(entry.key);
				oos.writeUTF(entry.value);
				oos.writeInt(entry.position);
				oos.writeInt(entry.length);
				if (table == null) {
					break;
				}
			}
		}
	}
	
	public static List<WatermarkEntry> read(InputStream is) 
			throws IOException {
		try (ObjectInputStream ois = new ObjectInputStream(is)) {
			final String[] table = WatermarkManager.getStringTable();
			
			int i = ois.readInt();
			// The count read first sizes the list; a negative count makes the Vector constructor
			// throw.
			List<WatermarkEntry> list = new Vector<>(i);
			for (int j = 0; j < i && table != null; j++) {
				// Arguments are evaluated left to right, matching the write order: key, value,
				// position, length.
				WatermarkEntry entry = 
					new WatermarkEntry(ois.readUTF(), ois.readUTF(), 
							ois.readInt(), ois.readInt());
				list.add(entry);
			}
			return list;
		}
	}
}

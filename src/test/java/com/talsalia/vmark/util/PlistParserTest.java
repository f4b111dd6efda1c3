/*
 * Checks that PlistParser.parseValues and BaseReader read a binary and an XML property list
 * holding the same two dictionaries into the same values, and that broken lists make BaseReader
 * throw ConfigException while parseValues returns null. BinaryWriter builds the binary list in
 * memory: add serialises each object after its children into a shared list, and write lays them
 * out after the header, followed by the offset table and the trailer. describe turns a read
 * ConfigValue tree into text that can be compared across both formats.
 */
package com.talsalia.vmark.util;

import org.junit.jupiter.api.Test;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import unnamed.BaseReader;
import unnamed.BinaryPlistReader;
import unnamed.ConfigException;
import unnamed.ConfigValue;
import unnamed.DictObject;

import static org.junit.jupiter.api.Assertions.*;

/** Property lists read by PlistParser.parseValues: a binary and an XML list of the same values. */
class PlistParserTest
{
	static final String LONG_NAME = "Zo\u00eb \u00fcn\u00efcode name";   // UTF-16 in binary, over 14 chars

	/**
	 * Written with second before first and keys in no particular order; the expected text has
	 * every dictionary's keys in alphabetical order, whatever order the list holds them in.
	 */
	static final String XML = """
			<?xml version="1.0" encoding="UTF-8"?>
			<!DOCTYPE plist PUBLIC "-//Apple//DTD PLIST 1.0//EN" "http://www.apple.com/DTDs/PropertyList-1.0.dtd">
			<plist version="1.0">
			<dict>
				<key>second</key>
				<dict>
					<key>Name</key><string>%s</string>
					<key>Size</key><integer>300</integer>
					<key>Scale</key><real>2.5</real>
					<key>Created</key><date>2019-05-04T13:14:15Z</date>
					<key>Thumb</key><data>AQID</data>
					<key>Tags</key><array><string>x</string><true/></array>
				</dict>
				<key>first</key>
				<dict>
					<key>Name</key><string>Alpha</string>
					<key>Size</key><integer>-7</integer>
					<key>Scale</key><real>0.5</real>
					<key>Hidden</key><false/>
				</dict>
			</dict>
			</plist>
			""".formatted(LONG_NAME);

	/**
	 * Map.of fixes no order for the top entries, and the LinkedHashMaps write Name, Size, Scale
	 * first, so neither order matches the alphabetical order the test expects back.
	 */
	static byte[] binary()
	{
		var second = new LinkedHashMap<String, Object>();
		second.put("Name", LONG_NAME);
		second.put("Size", 300L);
		second.put("Scale", 2.5f);                      // a 4-byte real
		second.put("Created", Date.from(Instant.parse("2019-05-04T13:14:15Z")));
		second.put("Thumb", new byte[] { 1, 2, 3 });
		second.put("Tags", List.of("x", true));
		var first = new LinkedHashMap<String, Object>();
		first.put("Name", "Alpha");
		first.put("Size", -7L);
		first.put("Scale", 0.5);
		first.put("Hidden", false);
		return new BinaryWriter().write(Map.of("second", second, "first", first));
	}

	@Test
	void binaryAndXmlListsGiveTheSameValues() throws Exception
	{
		byte[] xml = XML.getBytes(StandardCharsets.UTF_8);
		var expected = List.of("Alpha", LONG_NAME);
		// One Name per top dictionary, first's Alpha before second's long name.
		assertEquals(expected, PlistParser.parseValues(new ByteArrayInputStream(binary())));
		assertEquals(expected, PlistParser.parseValues(new ByteArrayInputStream(xml)));

		String all = "{first={Hidden=false, Name=Alpha, Scale=0.5, Size=-7}, second={Created=2019-05-04T13:14:15Z, "
				+ "Name=" + LONG_NAME + ", Scale=2.5, Size=300, Tags=ArrayObject, Thumb=DataObject}}";
		assertEquals(all, describe(BaseReader.read(new ByteArrayInputStream(binary()))));
		assertEquals(all, describe(BaseReader.read(new ByteArrayInputStream(xml))));

		// a binary list handed on in a stream that buffers less than the whole list
		assertEquals(all, describe(new BinaryPlistReader(new BufferedInputStream(new ByteArrayInputStream(binary()), 16)).getRoot()));
	}

	@Test
	void malformedListsFailWithTheProgramsError()
	{
		byte[] data = binary();
		// The trailer is the last 32 bytes, with the top object's index in its bytes 16 to 23;
		// length - 9 is the low byte of that field, so the top becomes 100 while the list holds 27
		// objects.
		data[data.length - 9] = 100;                   // top object outside the offset table
		// Drops the closing tag of the top dictionary, as the text block ends with </dict> and
		// then </plist>.
		byte[] xml = XML.replace("</dict>\n</plist>", "</plist>").getBytes(StandardCharsets.UTF_8);
		byte[] unknownTag = XML.replace("<false/>", "<maybe/>").getBytes(StandardCharsets.UTF_8);
		for (byte[] bad : List.of(data, xml, unknownTag))
		{
			ConfigException e = assertThrows(ConfigException.class, () -> BaseReader.read(new ByteArrayInputStream(bad)));
			assertFalse(e.getMessage().isBlank());
			// parseValues meets the same failures by returning null rather than throwing.
			assertDoesNotThrow(() -> assertNull(PlistParser.parseValues(new ByteArrayInputStream(bad))));
		}
	}

	/** Dictionaries with their entries; arrays and data by kind; the rest by text. */
	static String describe(ConfigValue value)
	{
		// Entries come back as Map.Entry objects with ConfigValue values, hence the casts; nested
		// dictionaries recurse.
		if (value instanceof DictObject dict)
		{
			var text = new StringJoiner(", ", "{", "}");
			for (Object entry : dict.entries())
				text.add(((Map.Entry<?, ?>) entry).getKey() + "=" + describe((ConfigValue) ((Map.Entry<?, ?>) entry).getValue()));
			return text.toString();
		}
		String kind = value.getClass().getSimpleName();
		// Arrays and data are named by class only; every other value uses its toString, which the
		// expected text shows as the plain value, e.g. Created as an ISO instant ending in Z.
		return kind.equals("ArrayObject") || kind.equals("DataObject") ? kind : value.toString();
	}

	/** Writes a binary property list ("bplist00"): 2-byte offsets, 1-byte references, top object last. */
	static class BinaryWriter
	{
		/**
		 * Serialised bytes of every object; an object's reference is its index in this list.
		 */
		final List<byte[]> objects = new ArrayList<>();

		byte[] write(Object root)
		{
			// add stores children before their container, so the root gets the last index, which
			// the trailer names as the top object.
			int top = add(root);
			var out = new ByteArrayOutputStream();
			out.writeBytes("bplist00".getBytes(StandardCharsets.US_ASCII));
			int[] offsets = new int[objects.size()];
			for (int i = 0; i < offsets.length; i++)
			{
				// Offsets count from the start of the file, header included, so the first object
				// sits at 8.
				offsets[i] = out.size();
				out.writeBytes(objects.get(i));
			}
			int table = out.size();
			// Two big-endian bytes per offset, so every offset has to stay below 65536.
			for (int offset : offsets)
				out.writeBytes(new byte[] { (byte) (offset >> 8), (byte) offset });
			// Trailer: byte 6 gives the offset size 2, byte 7 the reference size 1, then 8-byte
			// fields for object count, top index and offset table position; the rest stays zero.
			out.writeBytes(ByteBuffer.allocate(32).put(6, (byte) 2).put(7, (byte) 1)
					.putLong(8, offsets.length).putLong(16, top).putLong(24, table).array());
			return out.toByteArray();
		}

		/**
		 * Returns the new object's index. Longs from 0 to 0x7FFF take marker 0x11 and two bytes,
		 * others 0x13 and eight, e.g. 300 becomes 11 01 2C while -7 takes the 8-byte form; a date
		 * becomes seconds as an 8-byte real after its millisecond time is shifted by the constant.
		 */
		int add(Object value)
		{
			var b = new ByteArrayOutputStream();
			if (value instanceof Map<?, ?> map)
			{
				List<Integer> refs = new ArrayList<>();
				// A dictionary lists all key references first, then all value references, both in
				// the map's own iteration order.
				for (Object key : map.keySet())
					refs.add(add(key));
				for (Object item : map.values())
					refs.add(add(item));
				head(b, 0xD, map.size());
				// ByteArrayOutputStream.write keeps only the low byte, so references hold only
				// while there are fewer than 256 objects.
				refs.forEach(ref -> b.write(ref));
			}
			else if (value instanceof List<?> list)
			{
				List<Integer> refs = list.stream().map(this::add).toList();
				head(b, 0xA, list.size());
				refs.forEach(ref -> b.write(ref));
			}
			else if (value instanceof String s && s.chars().allMatch(c -> c < 128))
			{
				head(b, 0x5, s.length());
				b.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
			}
			else if (value instanceof String s)
			{
				// Non-ASCII strings go as UTF-16BE, with the count in chars rather than bytes.
				head(b, 0x6, s.length());
				b.writeBytes(s.getBytes(StandardCharsets.UTF_16BE));
			}
			else if (value instanceof Long n)
				b.writeBytes(n >= 0 && n < 0x8000 ? new byte[] { 0x11, (byte) (n >> 8), (byte) (long) n } : ByteBuffer.allocate(9).put((byte) 0x13).putLong(n).array());
			else if (value instanceof Float f)
				b.writeBytes(ByteBuffer.allocate(5).put((byte) 0x22).putFloat(f).array());
			else if (value instanceof Double d)
				b.writeBytes(ByteBuffer.allocate(9).put((byte) 0x23).putDouble(d).array());
			else if (value instanceof Date date)
				b.writeBytes(ByteBuffer.allocate(9).put((byte) 0x33).putDouble((date.getTime() - 978307200000L) / 1000.0).array());
			else if (value instanceof byte[] data)
			{
				head(b, 0x4, data.length);
				b.writeBytes(data);
			}
			else if (value instanceof Boolean flag)
				b.write(flag ? 0x09 : 0x08);
			objects.add(b.toByteArray());
			return objects.size() - 1;
		}

		static void head(ByteArrayOutputStream b, int type, int count)
		{
			// Counts under 15 fit the marker's low nibble; larger ones set it to 0xF and follow
			// with a 1-byte integer, marker 0x10 and the count, so the 16-char name starts 6F 10
			// 10.
			if (count < 15)
				b.write(type << 4 | count);
			else
				b.writeBytes(new byte[] { (byte) (type << 4 | 0xF), 0x10, (byte) count });
		}
	}
}

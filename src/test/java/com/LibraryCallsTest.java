/*
 * Checks three helpers of com directly. Serializer2 writes nested maps, lists and value holders as
 * compact and as indented JSON, Joiner drops empty parts, and the Pools checks throw on bad input
 * and pass at their limits.
 */
package com;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Public calls of com that nothing in the program calls yet: Serializer2, Joiner, Pools. */
class LibraryCallsTest
{
	@Test
	void serializer2WritesNestedMapsAsJsonCompactAndPretty()
	{
		Map<String, Object> deep = new LinkedHashMap<>();
		deep.put("deep", false);
		Map<String, Object> nested = new LinkedHashMap<>();
		nested.put("inner", Arrays.asList(1, "two", null, deep));
		// A ValueHolder, built here as a lambda, is written as a JSON array of the values it
		// returns.
		nested.put("held", (ValueHolder) () -> new Object[] { 2.5, true });
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("name", "Say \"hi\"");
		values.put("none", null);
		values.put("on", true);
		values.put("count", 42);
		values.put("nested", nested);
		Payload payload = () -> values;

		// Keys keep the LinkedHashMap insertion order, nulls and booleans appear bare, and the
		// inner quotes come out as backslash-quote.
		String json = "{\"name\":\"Say \\\"hi\\\"\",\"none\":null,\"on\":true,\"count\":42,"
				+ "\"nested\":{\"inner\":[1,\"two\",null,{\"deep\":false}],\"held\":[2.5,true]}}";
		assertEquals(json, new Serializer2().serialize(payload));

		String pretty = new Serializer2(true).serialize(payload);
		assertTrue(pretty.startsWith("{\n  \"name\": \"Say \\\"hi\\\"\",\n  \"none\": null,\n"), pretty);
		assertTrue(pretty.contains("\n    \"inner\": [\n      1,\n      \"two\",\n"), pretty);
		// Removing each newline with its indent, and the space after each key's colon, must give
		// back the compact text, so the two forms differ only in whitespace.
		assertEquals(json, pretty.replaceAll("\n *", "").replace("\": ", "\":"));
	}

	@Test
	void joinerSkipsEmptyParts()
	{
		// The empty parts, the trailing one included, leave no doubled or dangling separator.
		assertEquals("a, b", Joiner.join(", ", List.of("a", "", "b", "")));
		assertEquals("", Joiner.join("-", new String[] { "", "" }));
	}

	@Test
	void poolsRejectBlankNullTooLongAndTooShortValues()
	{
		assertEquals("name", assertThrows(FontException.class, () -> Pools.checkNotBlank(" \t", "name")).getMessage());
		assertEquals("font", assertThrows(FontException.class, () -> Pools.checkNotNull(null, "font")).getMessage());
		// "abcd" has four characters, one over the limit of 3, and the message names the limit.
		assertTrue(assertThrows(LengthException.class, () -> Pools.checkMaxLength("abcd", 3, "name")).getMessage().contains("3"));
		assertTrue(assertThrows(LengthException.class, () -> Pools.checkArrayLength(new String[1], 2, "list")).getMessage().contains("2"));
		// Values exactly at each limit pass: three characters against 3, and two elements against
		// 2.
		assertDoesNotThrow(() -> {
			Pools.checkNotBlank("x", "name");
			Pools.checkNotNull("x", "font");
			Pools.checkMaxLength("abc", 3, "name");
			Pools.checkArrayLength(new String[2], 2, "list");
		});
	}
}

/*
 * Loads and initialises each compiled class under the location MacApplication was loaded from,
 * records every failure instead of stopping at the first, and asserts that none failed. The count
 * is printed only after the assertion passes.
 */
package com.talsalia.vmark;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Every class of the program initialises: no string table or blanked literal is left unusable. */
class StringTablesTest
{
	@Test
	void everyClassInitialises() throws Exception
	{
		var root = Path.of(MacApplication.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		var failures = new ArrayList<String>();
		int count = 0;
		try (var files = Files.walk(root))
		{
			for (var file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
			{
				// For example, com/talsalia/vmark/App.class under the root becomes
				// com.talsalia.vmark.App.
				var name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
				try
				{
					Class.forName(name, true, getClass().getClassLoader());
					count++;
				}
				catch (Throwable e)
				{
					// Catching Throwable also records errors thrown by static initialisers, so the
					// walk carries on.
					failures.add(name + ": " + e);
				}
			}
		}
		assertEquals(new ArrayList<String>(), failures, "classes that do not initialise");
		System.out.println(count + " classes initialised");
	}
}

package com.talsalia.vmark.watermark;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The result line a batch child prints for each picture, and its reading in the program. */
class WatermarkResultTest
{
	@Test
	void resultLinesReadBack()
	{
		// the results table, once shown, must not change how lines are read
		new WatermarkTable(new ConditionList());

		WatermarkResult done = new WatermarkResult("/pics/a b/größe 1.jpg", "/out/a b/größe 1.jpg", null);
		String line = done.toString();
		assertTrue(line.startsWith("@@result@@ "), line);
		assertEquals(1, line.lines().count());
		WatermarkResult read = new WatermarkResult(line);
		assertEquals(done, read);
		assertFalse(read.hasError());
		assertNull(read.error);

		WatermarkResult failed = new WatermarkResult(new WatermarkResult("/pics/c.jpg", null, "The file is damaged").toString());
		assertTrue(failed.hasError());
		assertEquals("/pics/c.jpg", failed.source);
		assertEquals("The file is damaged", failed.error);
		assertNull(failed.output);

		// no message counts as success, as an empty one does
		assertFalse(new WatermarkResult("/pics/d.jpg", "/out/d.jpg", "").hasError());
		ConditionList list = new ConditionList();
		list.add(read);
		assertFalse(list.anyFailed());
		list.add(failed);
		assertTrue(list.anyFailed());
		assertFalse(list.allFailed());
	}
}

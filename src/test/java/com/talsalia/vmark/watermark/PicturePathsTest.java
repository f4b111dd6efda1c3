package com.talsalia.vmark.watermark;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The picture list of the Pictures page: what addPaths takes, in which order, and the events it posts. */
class PicturePathsTest
{
	@Test
	void addPathsKeepsNaturalOrderAndTakesOnlyPictures()
	{
		var model = new WatermarkManager();
		var events = new ArrayList<String>();
		model.addListener(new WatermarkListener()
		{
			@Override
			public void onItemsChanged(ItemsChangedEvent e)
			{
				events.add(e.kind + " " + (e.layers == null ? "-" : e.layers.toString()));
			}

			@Override
			public void onTaskChanged(TaskEvent e)
			{
			}
		});

		model.addPaths(List.of("/p/img10.jpg", "/p/img9.png", "/p/notes.txt", "/p/IMG2.JPG", "/p/b/img1.tif"));
		assertEquals(List.of("/p/IMG2.JPG", "/p/b/img1.tif", "/p/img9.png", "/p/img10.jpg"), model.imagePaths,
				"numbers compare by value; what is no picture is left out");
		assertEquals("1 [{0:/p/IMG2.JPG}, {1:/p/b/img1.tif}, {2:/p/img9.png}, {3:/p/img10.jpg}]", events.get(0));

		// a later drop merges into the order; the indices of its event are where the panel inserts, in turn
		model.addPaths(List.of("/p/img100.bmp", "/p/img9.png", "/p/img09a.gif", "/p/img1.png"));
		assertEquals(List.of("/p/IMG2.JPG", "/p/b/img1.tif", "/p/img1.png", "/p/img9.png", "/p/img09a.gif", "/p/img10.jpg", "/p/img100.bmp"),
				model.imagePaths);
		assertEquals("1 [{2:/p/img1.png}, {4:/p/img09a.gif}, {6:/p/img100.bmp}]", events.get(1));

		model.clear();
		assertEquals(List.of(), model.imagePaths);
		assertEquals("3 -", events.get(2));
		model.addPaths(List.of("/p/img9.png"));
		assertEquals(List.of("/p/img9.png"), model.imagePaths, "a cleared list takes the same pictures again");
	}
}

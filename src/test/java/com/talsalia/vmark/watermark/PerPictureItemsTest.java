package com.talsalia.vmark.watermark;

import static org.junit.jupiter.api.Assertions.*;

import com.talsalia.vmark.watermark.items.TextWatermarkItem;
import com.talsalia.vmark.watermark.items.WatermarkItem;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules the editor's per-picture adjustments rest on: a picture other than the first works on
 * copies of the template (copyItemsFor) and keeps only what it changed (putPairs), in step with the template.
 */
class PerPictureItemsTest
{
	static TextWatermarkItem text(String text)
	{
		TextWatermarkItem item = new TextWatermarkItem();
		item.setText(text);
		return item;
	}

	@Test
	void aPictureOtherThanTheFirstChangesCopiesAndKeepsOnlyItsChanges() throws Exception
	{
		WatermarkManager model = new WatermarkManager();
		model.imagePaths.addAll(List.of("/p/1.png", "/p/2.png", "/p/3.png"));
		WatermarkItem a = text("A"), b = text("B");
		model.setItems(a, b);

		assertSame(a, model.copyItemsFor("/p/1.png").get(0), "the first picture edits the template");
		List<WatermarkItem> own = model.copyItemsFor("/p/2.png");
		assertNotSame(a, own.get(0));
		assertEquals(List.of(a, b), own);

		own.get(0).setX(a.getX() + 40);
		model.putPairs("/p/2.png", own);
		assertFalse(model.hasPairs("/p/3.png"));
		List<WatermarkItem> again = model.copyItemsFor("/p/2.png");
		assertEquals(a.getX() + 40, again.get(0).getX());
		assertEquals(b, again.get(1));
		assertNotSame(b, again.get(1), "an item the picture did not change yet is its copy as well");

		// moved back where the template has it: nothing of its own left
		again.get(0).setX(a.getX());
		model.putPairs("/p/2.png", again);
		assertFalse(model.hasPairs("/p/2.png"));
	}

	@Test
	void theChangesFollowTheTemplate() throws Exception
	{
		WatermarkManager model = new WatermarkManager();
		model.imagePaths.addAll(List.of("/p/1.png", "/p/2.png"));
		WatermarkItem a = text("A"), b = text("B");
		model.setItems(a, b);
		List<WatermarkItem> own = model.copyItemsFor("/p/2.png");
		own.get(0).setY(a.getY() + 25);
		model.putPairs("/p/2.png", own);

		// an item removed from the template takes its change along; the state file (the batch's input) still writes
		model.removeItems(a);
		assertEquals(List.of(b), model.copyItemsFor("/p/2.png"));
		model.writeState(new ByteArrayOutputStream());

		own = model.copyItemsFor("/p/2.png");
		own.get(0).setY(b.getY() + 25);
		model.putPairs("/p/2.png", own);
		model.setItems(text("C"));
		assertFalse(model.hasPairs("/p/2.png"), "a new template starts over on every picture");
	}
}

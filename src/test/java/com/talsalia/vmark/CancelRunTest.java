/*
 * Starts a batch of many large pictures and cancels it once its first outputs exist. It then
 * checks that the progress card gives way to the settings card, that child processes end, that the
 * output folder empties and that the model stops working.
 */
package com.talsalia.vmark;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cancel on the progress card stops a long run and removes what it wrote (issue 11). */
class CancelRunTest
{
	@TempDir
	static Path dir;

	@Test
	void cancelStopsTheRunAndRemovesItsOutputs() throws Exception
	{
		var pictures = new ArrayList<String>();
		// Sixty pictures of 2400 by 1800 keep the run going long enough to cancel it midway.
		for (int i = 0; i < 60; i++)
			pictures.add(OutputPage.picture(dir.resolve("src/p" + i + ".jpg"), 2400, 1800));
		var out = Files.createDirectories(dir.resolve("out"));
		OutputPage.start(dir);
		var page = OutputPage.open(pictures);
		OutputPage.chooseFile(OutputPage.button(Messages.get(MessageKey.CHANGE)), out.toFile());

		App.run(OutputPage.forwardButton()::doClick);
		// At least two written files show that the run is under way before Cancel is clicked.
		App.waitUntil(() -> count(out) >= 2, 60000);
		App.screenshot("cancel-running");
		App.run(OutputPage.button(Messages.get(MessageKey.CANCEL))::doClick);

		App.waitUntil(() -> !App.call(page.progressBar::isShowing), 5000);
		// Waits until no child process of this JVM is still alive.
		App.waitUntil(() -> ProcessHandle.current().descendants().noneMatch(ProcessHandle::isAlive), 20000);
		App.idle();
		App.screenshot("cancel-done");
		assertTrue(App.call(() -> OutputPage.current() == page), "the output page stays");
		assertTrue(App.call(() -> page.formatCombo.isShowing()), "the settings card is back");
		App.waitUntil(() -> count(out) == 0, 10000);
		var model = App.model();
		assertFalse(App.call(model::isWorking));
	}

	static long count(Path folder)
	{
		return list(folder).size();
	}

	/**
	 * Lists regular files at any depth and rethrows I/O errors unchecked, so the call fits inside
	 * a waitUntil condition.
	 */
	static List<Path> list(Path folder)
	{
		try (var files = Files.walk(folder))
		{
			return files.filter(Files::isRegularFile).toList();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}

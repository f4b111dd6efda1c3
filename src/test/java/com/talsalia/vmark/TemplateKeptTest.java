package com.talsalia.vmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.talsalia.vmark.util.IO;
import com.talsalia.vmark.watermark.WatermarkLoader;
import com.talsalia.vmark.watermark.items.TextWatermarkItem;

/**
 * Closing the window saves the template; the next start loads it (issue 7). Closing ends the JVM,
 * so the first run is a child JVM of its own ({@link #main}); the next start is this one.
 */
class TemplateKeptTest
{
	@TempDir
	static Path dir;

	@Test
	void closingSavesTheTemplateAndTheNextStartUsesIt() throws Exception
	{
		Path data = dir.resolve("data");
		System.setProperty("vmark.dataDir", data.toString());
		// both runs keep their preferences in one folder of this test
		System.setProperty("java.util.prefs.userRoot", dir.resolve("prefs").toString());
		var command = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments())
			if (arg.startsWith("--add-") || arg.startsWith("--enable-native-access"))
				command.add(arg);
		command.addAll(List.of("-Dvmark.dataDir=" + data, "-Djava.util.prefs.userRoot=" + dir.resolve("prefs"),
				"-cp", System.getProperty("java.class.path"), TemplateKeptTest.class.getName(), "Kept from the last run"));
		Process first = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(dir.resolve("first.txt").toFile()).start();
		assertTrue(first.waitFor(90, TimeUnit.SECONDS), "the first run ends when its window closes");
		assertEquals(0, first.exitValue(), Files.readString(dir.resolve("first.txt")));
		assertTrue(Files.exists(WatermarkLoader.getDefaultPath()), "saved on close");
		assertNull(IO.getPreferences().get("running", null), "the close clears the running mark");

		MainWindowTest.noHints();
		App.start();
		assertEquals(List.of("Kept from the last run"), OpenFilesTest.texts(App.model()));
		assertFalse(IO.getPreferences().getBoolean("lastRunDidNotCloseDownNormally", false));
		String picture = MainWindowTest.picture(dir.resolve("a.jpg"), 640, 480);
		var model = App.model();
		App.run(() -> model.addPaths(List.of(picture)));
		MainWindowTest.click(MainWindowTest.headerButton(Messages.get(MessageKey.NEXT_STEP)));
		App.screenshot("template-kept-next-start");
	}

	/** The first run: starts the program, adds a text and closes the window as its user does. */
	public static void main(String[] args) throws Exception
	{
		MainWindowTest.noHints();
		MainFrame frame = App.start();
		App.run(() -> {
			var item = new TextWatermarkItem();
			item.setText(args[0]);
			frame.watermark.addItems(item);
		});
		App.run(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(60000);
		System.exit(3);
	}
}

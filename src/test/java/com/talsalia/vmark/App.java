package com.talsalia.vmark;

import com.talsalia.vmark.util.IO;
import com.talsalia.vmark.watermark.WatermarkManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program from its own start (MacApplication.main) in this JVM (each test
 * class runs in a JVM of its own), and offers event-thread calls, waits, lookups and screenshots.
 */
public final class App
{
	/** Starts the GUI as a returning user (first-run hints dismissed before) and waits for its main window. */
	public static MainFrame start() throws Exception
	{
		dismissHints();
		MacApplication.main(new String[0]);
		waitUntil(() -> frame() != null && frame().isShowing(), 30000);
		idle();
		return frame();
	}

	/** Marks each first-run hint (a HINT_..._TITLE/_TEXT key pair) dismissed unless it already is. */
	public static void dismissHints()
	{
		for (MessageKey title : MessageKey.values())
			for (MessageKey text : MessageKey.values())
				if (title.name().startsWith("HINT_") && text.name().equals(title.name().replace("_TITLE", "_TEXT"))
						&& HintDialog.shouldShow(HintDialog.packKeys(title, text)))
					HintDialog.markDismissed(HintDialog.packKeys(title, text));
	}

	public static MainFrame frame()
	{
		for (Frame f : Frame.getFrames())
			if (f instanceof MainFrame m)
				return m;
		return null;
	}

	public static WatermarkManager model()
	{
		return call(() -> frame().watermark);
	}

	public static <T> T call(Callable<T> task)
	{
		var result = new AtomicReference<T>();
		var error = new AtomicReference<Exception>();
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					result.set(task.call());
				}
				catch (Exception e)
				{
					error.set(e);
				}
			});
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		if (error.get() != null)
			throw new RuntimeException(error.get());
		return result.get();
	}

	public static void run(Runnable task)
	{
		call(() -> {
			task.run();
			return null;
		});
	}

	public static void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met within " + millis + " ms");
			Thread.sleep(50);
		}
	}

	/** Lets animations and queued events finish. */
	public static void idle() throws InterruptedException
	{
		Thread.sleep(700);
		run(() -> { });
	}

	public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> test)
	{
		var found = new ArrayList<T>();
		for (var c : root.getComponents())
		{
			if (type.isInstance(c) && test.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container inner)
				found.addAll(findAll(inner, type, test));
		}
		return found;
	}

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
	{
		return call(() -> {
			var all = findAll(root, type, test);
			return all.isEmpty() ? null : all.get(0);
		});
	}

	/** The file chooser of the open dialog shown (the program's open and folder dialogs are modal), or null. */
	public static JFileChooser fileChooser()
	{
		return call(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog d && d.isShowing())
				{
					var found = findAll(d.getContentPane(), JFileChooser.class, c -> true);
					if (!found.isEmpty())
						return found.get(0);
				}
			return null;
		});
	}

	/**
	 * Starts MAIN in a JVM of its own with this JVM's flags and class path (output and errors on the
	 * process's output); CLASSES, if given, stands in place of the program's classes folder.
	 */
	public static Process launch(Class<?> main, Path classes, String... args) throws IOException
	{
		var own = IO.getAppPath().toString();
		var path = new ArrayList<String>();
		for (var entry : System.getProperty("java.class.path").split(File.pathSeparator))
			path.add(classes != null && entry.equals(own) ? classes.toString() : entry);
		var command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.addAll(List.of("-cp", String.join(File.pathSeparator, path), main.getName()));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/**
	 * The lines a launched JVM reports ("@@ " + text, ended by "@@ done"), without the prefix; the
	 * process is ended after the report or after MILLIS, and a report left unfinished fails with all output.
	 */
	public static List<String> report(Process process, long millis) throws Exception
	{
		var output = new ArrayList<String>();
		var reader = new Thread(() -> {
			try (var lines = new BufferedReader(new InputStreamReader(process.getInputStream())))
			{
				for (String line; (line = lines.readLine()) != null; )
				{
					output.add(line);
					if (line.equals("@@ done"))
						break;
				}
			}
			catch (IOException e)
			{
				output.add(e.toString());
			}
		});
		reader.start();
		reader.join(millis);
		process.destroy();
		process.waitFor();
		reader.join();
		if (!output.contains("@@ done"))
			throw new AssertionError("no report within " + millis + " ms:\n" + String.join("\n", output));
		return output.stream().filter(l -> l.startsWith("@@ ") && !l.equals("@@ done")).map(l -> l.substring(3)).toList();
	}

	/**
	 * What a user sees of the window, saved as target/screenshots/NAME.png; returned as the program
	 * paints it (see capture).
	 */
	public static BufferedImage screenshot(String name) throws Exception
	{
		idle();
		var bounds = call(() -> frame().getBounds());
		var folder = new File("target/screenshots");
		folder.mkdirs();
		ImageIO.write(new Robot().createScreenCapture(bounds), "png", new File(folder, name + ".png"));
		return capture(bounds);
	}

	/**
	 * The part of the screen (inside the main window) as the program paints its window there, painted
	 * off screen: an X server without a window manager does not always show every repaint.
	 */
	public static BufferedImage capture(Rectangle screen)
	{
		return call(() -> {
			var frame = frame();
			var window = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
			var g = window.createGraphics();
			frame.paint(g);
			g.dispose();
			var origin = frame.getLocationOnScreen();
			return window.getSubimage(screen.x - origin.x, screen.y - origin.y, screen.width, screen.height);
		});
	}
}

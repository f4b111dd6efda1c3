package com.talsalia.vmark;

import com.talsalia.vmark.util.IO;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles what threads leave uncaught: logs it with the program's version and keeps a crash
 * report in a folder of the log directory.
 */
class UncaughtHandler implements Thread.UncaughtExceptionHandler
{
	private final String folder;
	private final String version;

	UncaughtHandler(String folder, String version)
	{
		this.folder = folder;
		this.version = version;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e)
	{
		ErrorLogger.log("uncaught in " + thread.getName() + ", version", version);
		ErrorLogger.log(e);
		try
		{
			Path reports = Files.createDirectories(IO.getLogDirectory().resolve(folder));
			String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date()) + ".txt";
			try (PrintStream out = new PrintStream(Files.newOutputStream(reports.resolve(name)), true, "UTF-8"))
			{
				out.println(version + " " + thread.getName());
				e.printStackTrace(out);
			}
		}
		catch (IOException | RuntimeException report)
		{
			ErrorLogger.log(report);
		}
	}
}

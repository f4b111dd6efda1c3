package com.talsalia.vmark;

import java.util.Date;

/**
 * Writes errors and diagnostics to the error stream, which the GUI redirects to its log file.
 */
public final class ErrorLogger
{
	public static synchronized void log(Throwable e)
	{
		System.err.println(new Date() + " " + e);
		e.printStackTrace(System.err);
	}

	public static synchronized void log(String message)
	{
		System.err.println(new Date() + " " + message);
	}

	public static void log(String label, Object value)
	{
		log(label + " " + value);
	}

	/** Logs what a thread leaves uncaught. */
	public static void watch(Thread thread)
	{
		thread.setUncaughtExceptionHandler((t, e) -> log(e));
	}
}

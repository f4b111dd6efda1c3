package com.talsalia.vmark;

import com.Serializer2;

import java.util.Date;
import java.util.Map;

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

	/** Logs a labelled value; a map (an item's toMap() dump) is written as JSON, its nested items too. */
	@SuppressWarnings("unchecked")
	public static void log(String label, Object value)
	{
		log(label + " " + (value instanceof Map<?, ?> map ? new Serializer2().serialize(() -> (Map<String, Object>) map) : value));
	}

	/** Logs what a thread leaves uncaught. */
	public static void watch(Thread thread)
	{
		thread.setUncaughtExceptionHandler((t, e) -> log(e));
	}
}

/*
 * Wraps a fixed-size `ThreadPoolExecutor` whose queue orders waiting work by
 * `PriorityTask.priority()`, highest first. Subclasses submit work through `execute`. Threads come
 * from `NamedThreadFactory`, which shares the static string table defined here. A static block
 * sets that table to null and builds the constructor's error message from a literal.
 */
package com.talsalia.vmark.imaging;

import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor
	{
	private static String[] stringTable;
	
	final static private String errorMessage;

	// protected constructor only
	protected TaskExecutor (int threadNum)
		{
		// A non-positive thread count is rejected before any pool is built.
		if (threadNum <= 0) throw new RuntimeException(errorMessage);
		// The queue is unbounded; 100 is only its starting capacity, so submissions are never
		// refused for space. The comparator casts both entries, so everything queued must be a
		// `PriorityTask`, which `execute` guarantees.
		PriorityBlockingQueue<Runnable> q = new PriorityBlockingQueue<>
		( 100
		, (r1, r2) -> (((PriorityTask)r2).priority() - ((PriorityTask)r1).priority())
		);
		// Core and maximum sizes are equal, so the 10-second keep-alive does not retire idle
		// threads by default.
		executor = new ThreadPoolExecutor(threadNum, threadNum, 10, TimeUnit.SECONDS, q, new NamedThreadFactory());
		}

	protected final ThreadPoolExecutor executor; // do not expose it to outer workd
	
	@SuppressWarnings({"deprecation", "RedundantSuppression"})
	@Override
	protected void finalize() throws Throwable
		{
		executor.shutdownNow(); // Interrupting all tasks
		super.finalize();
		}

	public boolean hasActiveThreads()
		{
		try
			{
			// Pool size counts live workers, including idle ones, not only those running a task.
			return executor.getPoolSize() > 0;
			}
		catch (RuntimeException ex) { throw passThrough(ex); }
		}

	public void clearQueue ()
		{
		Collection<Runnable> collection = new Vector<>();
		// Queued tasks are moved into a local collection that is then dropped, so they never run.
		// Tasks already running are not affected.
		executor.getQueue().drainTo(collection);
		}
	
	protected void execute (PriorityTask task)
		{
		executor.execute(task);
		}

	public static void setStringTable(String[] stringTable)
		{
		TaskExecutor.stringTable = stringTable;
		}

	public static String[] getStringTable()
		{
		return stringTable;
		}

	static
		{
		TaskExecutor.setStringTable(null);

		// decode the obfuscated message in place
		char[] chars = "\346\325\302\351R\226=\361\322\305\342G\322p\347\316\304\254Q\227=\254\235\200".toCharArray();
		int index = 0;
		do
			{
			// Same scheme as `NamedThreadFactory.decode`, with seed 120 and this class's own
			// 7-value key.
			chars[index] = (char)(chars[index] ^ (120 ^ keyAt(index)));
			index++;
			}
		while (index < chars.length);
		errorMessage = new String(chars).intern();
		}

	private static int keyAt(int index)
		{
		switch (index % 7)
			{
			case 0: return 234;
			case 1: return 197;
			case 2: return 200;
			case 3: return 244;
			case 4: return 75;
			case 5: return 138;
			default: return 101;
			}
		}

	/**
	 * Returns the exception unchanged, so `throw passThrough(ex)` rethrows it as it was.
	 */
	private static RuntimeException passThrough(RuntimeException cause) { return cause; }

	}

/*
 * Creates the worker threads for `TaskExecutor`. Each factory instance takes a pool number from a
 * static counter and names its threads with that number plus a per-factory thread counter starting
 * at 1. At class load, a table of six strings is built from two packed literals; these supply the
 * name parts and exception text. The factory also reads and may replace the static string table
 * that `TaskExecutor` holds.
 */
package com.talsalia.vmark.imaging;

import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.Notifier;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

class NamedThreadFactory implements ThreadFactory
	{
	private static final AtomicInteger poolNumber;
	private final AtomicInteger threadNumber = new AtomicInteger(1);
	private final ThreadGroup group;
	private final String namePrefix;
	private static final String[] messages;

	static
		{
		// unpack length-prefixed obfuscated segments from two packed strings
		String[] table = new String[6];
		int count = 0;
		// Read in segments: the first is 9 characters, and the character just before each later
		// segment gives its length. Each segment fills the next slot of `table`.
		String packed = "\036\327\374\326\346\355\245\021\326\010]\306\343\360\353\376\244]\013\031\337\352\345\353\262\260\037\335\347\257>1\300\354\367\343\372\256\004\222\355\355\374\277\200>\335\377\314\373\363\254P\302\352\360\357\362\245\004\327\371\242\251\272\263W\222\344\344\256\272\263^\227\370\242\343\352\263\004\222\345\355\372\277\242\025\222\345\367\342\363-\023\335\346\255\372\376\254\003\323\347\353\357\260\266\035\323\371\351\241\366\255\021\325\342\354\351\260\216\021\337\356\346\332\367\262\025\323\357\304\357\374\264\037\300\362";
		int packedLength = packed.length();
		int segmentLength = 9;
		int position = -1;
		int seed = 188;
		boolean lastPart = false;
		while (true)
			{
			position++;
			table[count++] = decode(packed.substring(position, position + segmentLength), seed);
			position += segmentLength;
			if (position < packedLength)
				{
				segmentLength = packed.charAt(position);
				continue;
				}
			if (lastPart)
				break;
			// The second literal is read the same way, with its first segment being 42 characters
			// and its own seed. After it runs out, the loop ends.
			packed = "\243}^@H\\G\261tOQFJ\036\367xMAL\030\016\2715MK\011M\011\262m\\@JL\002\2635_QHL\002";
			packedLength = packed.length();
			segmentLength = 42;
			position = -1;
			seed = 27;
			lastPart = true;
			}
		messages = table;
		poolNumber = new AtomicInteger(1);
		}

	/**
	 * XORs each character with the seed combined with a key that cycles every 7 positions, then
	 * interns the result. The do-while needs a non-empty segment.
	 */
	private static String decode(String segment, int seed)
		{
		char[] chars = segment.toCharArray();
		int index = 0;
		do
			{
			chars[index] = (char)(chars[index] ^ (seed ^ keyAt(index)));
			index++;
			}
		while (index < chars.length);
		return new String(chars).intern();
		}

	private static int keyAt(int index)
		{
		switch (index % 7)
			{
			case 0: return 204;
			case 1: return 14;
			case 2: return 55;
			case 3: return 62;
			case 4: return 50;
			case 5: return 35;
			default: return 124;
			}
		}

	NamedThreadFactory ()
		{
		String[] flags = TaskExecutor.getStringTable();
		SecurityManager s = System.getSecurityManager();
		// Uses the security manager's thread group when one is installed, otherwise the creating
		// thread's group.
		group = (s != null)? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
		// Pool numbers are shared by all factories, so each instance gets a distinct prefix.
		namePrefix = messages[2] + poolNumber.getAndIncrement() + messages[1];
		// `Notifier.show` is called only when `TaskExecutor`'s string table is non-null at
		// construction.
		if (flags != null) Notifier.show(messages[5]);
		}

	private static void throwInvalid (int idx)
		{
		throw new IllegalArgumentException(String.format(messages[3], "r", messages[4], messages[0]));
		}

	@Override public Thread newThread(@NotNull Runnable r)
		{
		TaskExecutor.getStringTable();
		// A null runnable ends in an `IllegalArgumentException` built from the decoded message
		// strings.
		if (r == null) throwInvalid(0);
		// A stack size of 0 tells the JVM to use its default.
		Thread t = new Thread(group, r,
				namePrefix + threadNumber.getAndIncrement(),
				0);
		// New threads inherit daemon status and priority from their creator, so both are reset
		// here.
		if (t.isDaemon())
			t.setDaemon(false);
		if (t.getPriority() != Thread.NORM_PRIORITY)
			t.setPriority(Thread.NORM_PRIORITY);
		ErrorLogger.watch(t);
		if (Notifier.current() == null)
			TaskExecutor.setStringTable(new String[4]);
		return t;
		}
	}

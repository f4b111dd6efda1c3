/*
 * Runs a command-line watermarking job off the Swing event thread and streams its results back.
 * doInBackground writes the entries to a temp file. It then either calls CommandLineApplication in
 * this JVM, when a system property matches a table entry, or starts a child process, and passes
 * that output to readOutput line by line. readOutput publishes result lines, and process()
 * forwards them on the event thread into the shared ConditionList and as RESULT_PROPERTY events,
 * while unrecognised lines become error text. Every literal comes from a table that the static
 * initializer fills.
 */
package com.talsalia.vmark.external;

import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.MainWindowBase;
import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.Settings;
import com.talsalia.vmark.util.IO;
import com.talsalia.vmark.watermark.ConditionList;
import com.talsalia.vmark.watermark.WatermarkEntry;
import com.talsalia.vmark.watermark.WatermarkResult;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class ExternalToolWorker extends SwingWorker<Void, WatermarkResult> {

	/** Property fired once per result as it arrives (WatermarkManager listens to it under this name). */
	public static final String RESULT_PROPERTY = "result";

	/**
	 * Passed as the second command-line argument in every launch mode.
	 */
	private final String statePath;
	/**
	 * Copied into a new Vector, so later edits to the caller's list change neither the written
	 * file nor the progress denominator.
	 */
	private final Vector<WatermarkEntry> items;
	/**
	 * Filled only from process(), on the event thread.
	 */
	private final ConditionList resultSink;
	
	/**
	 * Assigned only when a child process is started and stays null for in-process runs, which is
	 * how readOutput tells the two modes apart.
	 */
	public Process runningProcess;
	/**
	 * Set only when unrecognised output was seen and the run is judged failed; otherwise it stays
	 * null.
	 */
	public String errorOutput;
	public final Vector<String> outputPaths;
	
	/**
	 * Static, so one flag is shared by all workers; the static initializer sets it to true.
	 */
	private static boolean verified;
	
	public ExternalToolWorker(String statePath, List<WatermarkEntry> items, ConditionList results) {
		this.statePath = statePath;
		this.items = new Vector<>(items);
		
		resultSink = results;
		outputPaths = new Vector<>();
		if (ExternalToolWorker.isUnverified())
			Notifier.show(strings[12]);
	}
	
	@Override
	protected Void doInBackground() {
		File imagesFile = null;
		try {
			// Deleted in the finally block, including when writing or launching throws.
			imagesFile = File.createTempFile(strings[5], strings[21]);
			try (FileOutputStream out = new FileOutputStream(imagesFile);
					BufferedOutputStream buf = new BufferedOutputStream(out)) {
				// The whole list is written and the streams closed before the tool starts, so it
				// reads a complete file.
				WatermarkEntry.write(buf, items);
			}
			
			if (strings[18].equals(System.getProperty(strings[17]))) {
				CommandLineApplication cmd = new CommandLineApplication();
				try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
					// Output is captured in memory and parsed only after cmd.run returns, so in
					// this mode all results are published in one burst at the end.
					PrintStream out = new PrintStream(baos, true, StandardCharsets.UTF_8);
					cmd.run(new String[] { strings[20], statePath, strings[15], imagesFile.toString() }, out);
					try (ByteArrayInputStream in = new ByteArrayInputStream(baos.toByteArray());
							BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
						readOutput(reader);
					}
				}
			} else {
				String java = System.getProperty(strings[6]);
				String cp = System.getProperty(strings[2]);
				
				// With Settings.bundled set and debug off, an executable resolved from the base
				// directory runs with the same four trailing arguments as the in-process call;
				// otherwise a JVM command line names CommandLineApplication as its main class and
				// ends with those arguments.
				ProcessBuilder pb = new ProcessBuilder(
						Settings.bundled && !MainWindowBase.debug ? new String[] {
								IO.getBaseDirectory().resolve(strings[13]).toAbsolutePath().toString(),
								strings[20],
								statePath,
								strings[15],
								imagesFile.toString()
						} : new String[] {
								Paths.get(java, strings[10]).toAbsolutePath().toString(),
								strings[14],
								cp,
								strings[24],
								strings[7],
								strings[19],
								// the JDK internals the program reaches into, and its native library
								"--add-exports=java.desktop/sun.awt.image=ALL-UNNAMED",
								"--add-exports=java.desktop/sun.font=ALL-UNNAMED",
								"--add-exports=java.desktop/sun.swing=ALL-UNNAMED",
								"--add-opens=java.desktop/java.awt=ALL-UNNAMED",
								"--add-opens=java.desktop/javax.swing.plaf.basic=ALL-UNNAMED",
								"--enable-native-access=ALL-UNNAMED",
								CommandLineApplication.class.getCanonicalName(),
								strings[20],
								statePath,
								strings[15],
								imagesFile.toString()
						});
				
				// Merging stderr into stdout lets one reader see everything, and a full stderr
				// pipe cannot stall the child.
				pb.redirectErrorStream(true);
				// Stored before reading starts so readOutput can destroy the process on
				// cancellation.
				runningProcess = pb.start();
				
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(runningProcess.getInputStream(), StandardCharsets.UTF_8))) {
					readOutput(reader);
				}
			}
			
			// On cancellation, files already reported by result lines are deleted before the
			// subclass hook runs.
			if (isCancelled()) {
				outputPaths.forEach(path -> new File(path).delete());
				onCleanup();
			}
		} catch (Throwable e) {
			ErrorLogger.log(e);
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, strings[8] + e.getMessage() + strings[11]));
		} finally {
			if (imagesFile != null)
				imagesFile.delete();
		}
		return null;
	}
	
	private void readOutput(BufferedReader reader) {
		StringBuilder error = new StringBuilder();
		int doneItems = 0;
		String line;
		while ((line = readLine(reader)) != null) {
			// Cancellation is checked only when a line arrives; destroying the process ends its
			// stream, and readLine then returns null.
			if (isCancelled() && runningProcess != null) {
				runningProcess.destroy();
			}
			if (line.startsWith(strings[1])) {
				WatermarkResult result = new WatermarkResult(line);
				publish(result);
				if (result.output != null) {
					this.outputPaths.add(result.output);
				}
				// Progress counts result lines, not input lines: the third result out of four
				// items gives 75.
				doneItems++;
				updateProgress(doneItems);
			} else if (strings[16].equals(line)
					|| strings[9].equals(line)
					|| line.startsWith(strings[22])
					|| line.contains(strings[4])
					|| line.contains(strings[0])
					|| line.contains(strings[3])
					|| line.contains(strings[23])) {
				// ignore
			} else {
				// Error lines are concatenated with no separator.
				error.append(line);
			}
		}
		if (error.length() > 0) {
			String e = error.toString();
			ErrorLogger.log(new CommandLineException(e));
			// in-process runs have no exit code: their stray output counts as an error
			int exitCode = runningProcess != null ? waitForExit(runningProcess) : 1;
			if (exitCode != 0) {
				errorOutput = e;
			}
		}
	}

	/**
	 * Returns the exit code if the process ends within two seconds; a timeout or an interruption
	 * yields 1, so the collected text is still reported as an error.
	 */
	private int waitForExit(Process p) {
		try {
			if (p.waitFor(2, TimeUnit.SECONDS))
				return p.exitValue();
		} catch (InterruptedException e) {
			p.destroyForcibly();
		}
		return 1;
	}
	
	/**
	 * An IOException is treated like end of stream, which ends the read loop quietly.
	 */
	private String readLine(BufferedReader reader) {
		try {
			return reader.readLine();
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Hook for subclasses, called on the worker thread after cancelled outputs are deleted.
	 */
	protected void onCleanup() {
	}

	/**
	 * Integer percentage: 1 result of 3 items gives 100 / 3 = 33.
	 */
	protected void updateProgress(int steps) {
		setProgress(steps * 100 / items.size());
	}

	/**
	 * Runs on the event thread with batched results; the old value is null, so each result fires
	 * its own change event.
	 */
	@Override
	protected void process(List<WatermarkResult> chunks) {
		resultSink.addAll(chunks);
		for (WatermarkResult result : chunks)
			firePropertyChange(RESULT_PROPERTY, null, result);
	}
	public static void setVerified(boolean verified) {
		ExternalToolWorker.verified = verified;
	}
	public static boolean isVerified() {
		return verified;
	}
	public static boolean isUnverified() {
		return !isVerified();
	}
	/**
	 * Filled once by the static initializer and read by index everywhere else.
	 */
	private static final String[] strings;
	// Decodes the string table from two length-prefixed blocks, each with its own key.
	static {
		// Holds 25 entries; count advances once per decoded piece across both blocks.
		String[] decoded = new String[25];
		int count = 0;
		// Runs at class initialization, so the verified flag starts as true.
		setVerified(true);
		// The first piece's length is given directly; each later piece's length is the character
		// just before it.
		String data = "\372\346\277k\313\335k\363\333\232\001\274\266\023\013\375\322\246#\357\351U\311\322\224f\017\327\363\242'\262\377U\334\341\247h\354\375M\325\011\352\323\206\010\325\322~\207\262\012\373\340\261#\325\361X\332\367\364\014\313\377\2654\367\261P\320\363\263#\357\011\327\363\242'\262\364V\320\367\030\220\326\276'\352\375\027\334\345\240h\364\371X\331\376\2615\357\241M\317\347\261'\351\372\261f\353\375M\330\340\271'\356\367P\323\365\364%\363\351U\331\262\272)\350\274[\330\262\2472\375\356M\330\366\356f\035\220\277\371f\353\375M\330\340\271'\356\367\031\337\363\240%\364\274J\311\363\2462\274\261\024\220\010\337\373\272i\366\375O\334\031\267\301\261#\274\350Q\330\262\270)\373\274_\322\340\364\"\371\350X\324\376\247h!\351\372\261f\376\375M\336\372\3641\363\356R\330\340\364/\357\274W\322\346\3640\371\356P\333\373\261\"\262\013\313\377\2654\367\261[\334\346\267.\003\220\361\244\007\220\373\271'\373\371J\033\220\277\371f\353\375M\330\340\271'\356\367\031\337\363\240%\364\274\\\323\366\364k\261\261\025\313\377\2654\367\262[\334\346\267.\262\365W\355\340\273%\371\357J\004\311\340\241#\027\220\326\2472\370\363L\311\274\261(\377\363]\324\374\263{\311\310\177\220\252\011\220\346\261+\354\360X\311\367\005\223\376\2755\350";
		int dataLength = data.length();
		int partLength = 14;
		int index = -1;
		int key = 87;
		boolean lastBlock = false;
		while (true) {
			index++;
			// Incrementing first skips the length character; starting from -1 makes the first
			// piece begin at 0.
			char[] chars = data.substring(index, index + partLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				// The mask cycles with period seven over the position inside the piece and is
				// combined with the block's key.
				switch (pos % 7) {
					case 0:
						mask = 234;
						break;
					case 1:
						mask = 197;
						break;
					case 2:
						mask = 131;
						break;
					case 3:
						mask = 17;
						break;
					case 4:
						mask = 203;
						break;
					case 5:
						mask = 203;
						break;
					default:
						mask = 110;
						break;
				}
				// The same XOR both hides and restores a character, so one pass decodes it.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			// If data remains, the character at index is the next piece's length, and the loop
			// skips it on re-entry.
			if ((index += partLength) < dataLength) {
				partLength = data.charAt(index);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// The second block has its own key and first length; lastBlock makes the loop stop
			// once this block is used up.
			data = "\022\004H\322\006\007\3467\035\013\346)\"\220\0032d\3517*\211\014>\032\022\004H\322\006\007\3467\035\013\363'(\231\010,}\370<,\226\026$d\3670\025o)M\320\017\006\350'\003H\326\007\012\250%P~\355%N\376";
			dataLength = data.length();
			partLength = 23;
			index = -1;
			key = 168;
			lastBlock = true;
		}
		// Assigned only after both blocks are decoded, so the field is never seen partly filled.
		strings = decoded;
	}
}

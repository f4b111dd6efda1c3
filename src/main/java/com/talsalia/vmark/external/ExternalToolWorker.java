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
import javax.swing.SwingWorker;

public class ExternalToolWorker extends SwingWorker<Void, WatermarkResult> {

	private final String imagePath;
	private final Vector<WatermarkEntry> items;
	private final ConditionList resultSink;
	
	public Process runningProcess;
	public String errorOutput;
	public final Vector<String> outputPaths;
	
	private static boolean verified;
	
	public ExternalToolWorker(String imagePath, List<WatermarkEntry> items, ConditionList results) {
		this.imagePath = imagePath;
		this.items = new Vector<>(items);
		
		resultSink = results;
		outputPaths = new Vector<>();
		if (ExternalToolWorker.isUnverified())
			Notifier.show(strings[12]);
	}
	
	@Override
	protected Void doInBackground() {
		File watermarks = null;
		try {
			watermarks = File.createTempFile(strings[5], strings[21]);
			try (FileOutputStream out = new FileOutputStream(watermarks);
					BufferedOutputStream buf = new BufferedOutputStream(out)) {
				WatermarkEntry.write(buf, items);
			}
			
			if (strings[18].equals(System.getProperty(strings[17]))) {
				CommandLineApplication cmd = new CommandLineApplication();
				try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
					PrintStream out = new PrintStream(baos);
					cmd.run(new String[] { strings[20], imagePath, strings[15], watermarks.toString() }, out);
					try (ByteArrayInputStream in = new ByteArrayInputStream(baos.toByteArray());
							BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
						readOutput(reader);
					}
				}
			} else {
				String java = System.getProperty(strings[6]);
				String cp = System.getProperty(strings[2]);
				
				ProcessBuilder pb = new ProcessBuilder(
						Settings.bundled && !MainWindowBase.debug ? new String[] {
								IO.getBaseDirectory().resolve(strings[13]).toAbsolutePath().toString(),
								strings[20],
								imagePath,
								strings[15],
								watermarks.toString()
						} : new String[] {
								Paths.get(java, strings[10]).toAbsolutePath().toString(),
								strings[14],
								cp,
								strings[24],
								strings[7],
								strings[19],
								CommandLineApplication.class.getCanonicalName(),
								strings[20],
								imagePath,
								strings[15],
								watermarks.toString()
						});
				
				pb.redirectErrorStream(true);
				runningProcess = pb.start();
				
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(runningProcess.getInputStream(), StandardCharsets.UTF_8))) {
					readOutput(reader);
				}
			}
			
			if (isCancelled()) {
				outputPaths.forEach(IO::deleteFile);
				onCleanup();
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
			JOptionPane.showMessageDialog(null, strings[8] + e.getMessage() + strings[11]);
		} finally {
			if (watermarks != null)
				watermarks.delete();
		}
		return null;
	}
	
	private void readOutput(BufferedReader reader) {
		StringBuilder error = new StringBuilder();
		int doneItems = 0;
		String line;
		while ((line = readLine(reader)) != null) {
			if (isCancelled() && runningProcess != null) {
				runningProcess.destroy();
			}
			if (line.startsWith(strings[1])) {
				WatermarkResult result = new WatermarkResult(line);
				publish(result);
				if (result.output != null) {
					this.outputPaths.add(result.output);
				}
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
				error.append(line);
			}
		}
		if (error.length() > 0) {
			String e = error.toString();
			ErrorLogger.log(new CommandLineException(e));
			int exitCode = waitForExit(runningProcess);
			if (exitCode != 0) {
				errorOutput = e;
			}
		}
	}

	private int waitForExit(Process p) {
		try {
			p.waitFor(2, TimeUnit.SECONDS);
			return p.exitValue();
		} catch (InterruptedException e) {
			p.destroyForcibly();
		}
		return 1;
	}
	
	private String readLine(BufferedReader reader) {
		try {
			return reader.readLine();
		} catch (IOException e) {
		}
		return null;
	}

	protected void onCleanup() {
	}

	protected void updateProgress(int steps) {
		setProgress(steps * 100 / items.size());
	}

	@Override
	protected void process(List<WatermarkResult> chunks) {
		resultSink.addAll(chunks);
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
	private static final String[] strings;
	// Decodes the string table from two length-prefixed blocks, each with its own key.
	static {
		String[] decoded = new String[25];
		int count = 0;
		setVerified(true);
		String data = "";
		int dataLength = data.length();
		int partLength = 14;
		int index = -1;
		int key = 87;
		boolean lastBlock = false;
		while (true) {
			index++;
			char[] chars = data.substring(index, index + partLength).toCharArray();
			int pos = 0;
			do {
				int mask;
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
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((index += partLength) < dataLength) {
				partLength = data.charAt(index);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = 23;
			index = -1;
			key = 168;
			lastBlock = true;
		}
		strings = decoded;
	}
}

package com.talsalia.vmark;

import com.dravevex.FreeImageNative;
import com.talsalia.vmark.imaging.ImageLoader;
import com.talsalia.vmark.util.IO;
import com.talsalia.vmark.watermark.WatermarkLoader;
import com.talsalia.vmark.watermark.WatermarkManager;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.swing.animation.timing.sources.SwingTimerTimingSource;

public abstract class MainWindowBase {
	public final static boolean debug;
	public final static String version;
	private WatermarkManager model;
	private final static String[] strings;

	void start() {
		if (model != null) {
			throw new RuntimeException(strings[8]);
		}

		checkEventThread();
		redirectOutput();

		if (!debug) {
			var logFolder = strings[10];
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(logFolder, version));
		}

		try {
			setLookAndFeel();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage());
			return;
		}

		var timingSource = new SwingTimerTimingSource();
		timingSource.init();
		Animator.setDefaultTimingSource(timingSource);

		model = createModel();
		WatermarkLoader.loadWatermarks(model, WatermarkLoader.getDefaultPath());
		var frame = createFrame(model);
		frame.setVisible(true);

		var pane = frame.getRootPane();
		var inputMap = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		var actionMap = pane.getActionMap();

		if (debug) {
			loadTemplates(frame, model);

			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK), strings[16]);
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK), strings[12]);
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_DOWN_MASK), strings[1]);
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK), strings[6]);
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.CTRL_DOWN_MASK), strings[5]);
			actionMap.put(strings[16], new ShowOptionsAction(this, frame));
			actionMap.put(strings[12], new ShowMessageAction(this, frame));
			actionMap.put(strings[1], new OpenSecondaryDialogAction(this, frame));
			actionMap.put(strings[6], new SelectTemplateHintAction(this, frame, pane));
			actionMap.put(strings[5], new OutputFolderWarningAction(this, frame));
		}

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.CTRL_DOWN_MASK), strings[14]);
		actionMap.put(strings[14], new AddGroupedItemAction(this));

		attachModel(model);
	}

	void importFiles(List<File> files) {
		var enabled = Settings.isEnabled();

		if (files.size() == 0) {
			return;
		}

		var imageFiles = new Vector<Path>();
		File watermarkFile = null;
		var imageCount = -1;

		for (var file : files) {
			var isDirectory = file.isDirectory();

			// without the flag only the first entry is looked at
			if (!enabled) {
				imageCount = isDirectory ? 1 : 0;
				break;
			}

			if (isDirectory || ImageLoader.isSupportedImage(file.getAbsolutePath())) {
				imageFiles.add(file.toPath());
			}
			else if (IO.hasSuffix(file.getAbsolutePath(), strings[0])) {
				watermarkFile = file;
			}
		}

		if (imageCount < 0) {
			imageCount = imageFiles.size();
		}

		if (imageCount > 0) {
			model.addPaths(IO.toList(imageFiles));
		}

		if (watermarkFile != null) {
			if (WatermarkLoader.importFile(watermarkFile.getAbsolutePath())) {
				Dialogs.showMessage(
						null,
						MessageKey.WATERMARK_TEMPLATE_IMPORT_COMPLETE_TITLE,
						MessageKey.WATERMARK_TEMPLATE_IMPORT_COMPLETE_TEXT);
				WatermarkLoader.loadWatermarks(model, WatermarkLoader.getDefaultPath());
			}
		}
	}

	protected WatermarkManager createModel() {
		return new WatermarkManager();
	}

	protected MainFrame createFrame(WatermarkManager model) {
		return new MainFrame(strings[3] + version, model);
	}

	void attachModel(WatermarkManager model) {
	}

	private void setLookAndFeel() {
		try {
			UIManager.setLookAndFeel(new WatermarkLookAndFeel());
		}
		catch (Exception e) {
			ErrorLogger.log(e);
			JOptionPane.showMessageDialog(null, strings[4]);
		}
	}

	private void loadTemplates(JFrame parent, WatermarkManager model) {
		var enabled = Settings.isEnabled();
		var templateFolder = Settings.macBehaviour
				? (enabled ? strings[13] : strings[11])
				: strings[11];

		if (IO.exists(templateFolder)) {
			var files = new File(templateFolder).list();
			files = Arrays.copyOf(files, Math.min(files.length, 3));

			for (int i = 0; i < files.length; ++i) {
				files[i] = templateFolder + File.separator + files[i];

				if (!enabled) {
					return;
				}
			}

			model.addPaths(Arrays.asList(files));
		}

		parent.addKeyListener(new KeyHandler(this));
	}

	private void redirectOutput() {
		if (!debug) {
			var printStream = new PrintStream(new LogOutputStream(), true);
			System.setOut(printStream);
			System.setErr(printStream);
		}
	}

	private void checkEventThread() {
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException(strings[15]);
		}
	}

	static {
		var decoded = new String[17];
		var count = 0;
		var data = "F\323Y\014\011\033\315[\017\274\015r\035\321\005\014\300V\015\232\006>\350U\012\226O";
		var dataLength = data.length();
		char partLength = '\u0004';
		var pos = -1;
		var seed = 136;
		var secondPart = false;

		while (true) {
			pos++;
			var chars = data.substring(pos, pos + partLength).toCharArray();
			var index = 0;

			// each part is stored XOR-masked, the masks repeat every seven chars
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 224;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 188;
						break;
					case 3:
						mask = 240;
						break;
					case 4:
						mask = 117;
						break;
					case 5:
						mask = 231;
						break;
					default:
						mask = 149;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			pos += partLength;

			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}

			if (secondPart) {
				break;
			}

			// the table is stored in two parts with different seeds
			secondPart = true;
			data = "\034\355qx\261 R#\245u6\271o[-\340xx\276 H$\34146\262;\035*\3404+\270;\035=\365/x\271*[)\360x,\375&Nh\360g=\271oS'\362:\016;\355{/\231&\\$\352s\014\270<I\020;\355{/\211*P8\351u,\270\007T&\361\032)\365d4\270aQ)\343:-\256*n+\367q=\263\002X&\360V9\257\037\034\355qx\255=R/\367u5\375&Nh\344x*\270.Y1\245g,\274=I-\341:\004<\367a=\007+\367u+\265*N\014,\340bw\255&^<\360f=\256\013;\355{/\210?Z:\344p=\014,\340bw\255&^<\360f=\256\017,\360y(\232=R=\365q<\224;X%9\034\355qx\255=R/\367u5\375\"H;\3614:\270oN<\344f,\270+\035'\3534,\265*\035-\363q6\251oY!\366d9\251,Uh\361|*\270.Yf\013;\355{/\222?I!\352z+";
			dataLength = data.length();
			partLength = ';';
			pos = -1;
			seed = 168;
		}

		strings = decoded;

		var nativeLibrary = IO.hasNativeLibrary();
		debug = !nativeLibrary;
		version = nativeLibrary ? FreeImageNative.GetAppVersion() : strings[2];

		if (Settings.macBehaviour) {
			System.setProperty(strings[7], strings[9]);
		}
	}
}

package com.talsalia.vmark;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.talsalia.vmark.watermark.BatchFixture;
import com.talsalia.vmark.watermark.WatermarkManager;

/**
 * Test helper for the output page, the run and the results page (issue 11): pictures, the way from
 * the start to the output page, the folder dialog and the overlay dialogs, driven as a user would.
 */
final class OutputPage
{
	/** Starts the program with a data folder of its own (the default template it saves stays there). */
	static MainFrame start(Path dir) throws Exception
	{
		System.setProperty("vmark.dataDir", dir.resolve("data").toString());
		return App.start();
	}

	/** A picture of one colour, written by ImageIO in the format of its suffix. */
	static String picture(Path file, int width, int height) throws Exception
	{
		return BatchFixture.picture(file, width, height, new Color(40, 70, 120)).toString();
	}

	/** Adds the pictures as the Pictures page does, then goes on with Next (editor) and Next (output page). */
	static OutputSettingsPanel open(List<String> pictures) throws Exception
	{
		WatermarkManager model = App.model();
		App.run(() -> model.addPaths(pictures));
		forward();
		forward();
		App.waitUntil(() -> App.call(() -> current() instanceof OutputSettingsPanel), 10000);
		App.idle();
		return (OutputSettingsPanel) App.call(OutputPage::current);
	}

	static Config current()
	{
		return App.frame().getLayers().getCurrent();
	}

	/** The header's forward button (Next, Watermark, Done). */
	static JButton forwardButton()
	{
		return App.call(() -> {
			var header = PreviewPanel.getHeader(App.frame().getLayers());
			var buttons = App.findAll(header, JButton.class, b -> b.getAction() == current().getDefaultAction() || b.getText().equals(current().getDefaultAction().getValue("Name")));
			return buttons.get(0);
		});
	}

	static void forward() throws Exception
	{
		var button = forwardButton();
		App.run(button::doClick);
		App.idle();
	}

	/** Clicks the button later (it opens a modal dialog), picks the file in the file dialog and approves it. */
	static void chooseFile(AbstractButton opener, File file) throws Exception
	{
		chooseFile((Runnable) opener::doClick, file);
	}

	static void chooseFile(Runnable opener, File file) throws Exception
	{
		SwingUtilities.invokeLater(opener);
		App.waitUntil(() -> App.fileChooser() != null, 10000);
		App.idle();
		JFileChooser chooser = App.fileChooser();
		App.run(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		App.idle();
	}

	/** The overlay dialog shown over the main window, or null. */
	static Dialogs dialog()
	{
		return App.call(() -> {
			OverlayHost host = OverlayHost.forFrame(App.frame());
			return host instanceof Dialogs d && d.isVisible() ? d : null;
		});
	}

	static Dialogs waitForDialog() throws Exception
	{
		App.waitUntil(() -> dialog() != null, 10000);
		App.idle();
		return dialog();
	}

	static String message(Dialogs dialog)
	{
		return App.call(() -> App.findAll(dialog.content, JTextArea.class, t -> true).get(0).getText());
	}

	/** Presses the dialog's button with the text and waits until the dialog has gone. */
	static void press(Dialogs dialog, String text) throws Exception
	{
		App.run(pressing(dialog, text));
		App.waitUntil(() -> !App.call(dialog::isVisible), 5000);
		App.idle();
	}

	static Runnable pressing(Dialogs dialog, String text)
	{
		return () -> {
			for (JButton b : Dialogs.getButtons(dialog))
				if (b.getText().equals(text))
					b.doClick();
		};
	}

	static JButton button(String text)
	{
		return App.find(App.frame().getContentPane(), JButton.class, b -> text.equals(b.getText()));
	}

	/** Whether the auto-scale box shows its highlight (yellow), as painted. */
	static boolean highlighted(OutputSettingsPanel page)
	{
		return App.call(() -> {
			var box = page.autoScaleCheck;
			var image = new BufferedImage(box.getWidth(), box.getHeight(), BufferedImage.TYPE_INT_RGB);
			var g = image.createGraphics();
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, box.getWidth(), box.getHeight());
			box.paint(g);
			g.dispose();
			int yellow = 0;
			for (int y = 0; y < image.getHeight(); y++)
				for (int x = 0; x < image.getWidth(); x++)
				{
					int rgb = image.getRGB(x, y);
					if (((rgb >> 16) & 255) > 220 && (rgb & 255) < 180)
						yellow++;
				}
			return yellow > 20;
		});
	}
}

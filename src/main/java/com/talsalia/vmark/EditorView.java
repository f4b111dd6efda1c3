/*
 * The editor page keeps an index into the manager's image paths and shows that picture in the
 * WatermarkEdit. onShow and the previous and next buttons all go through showPicture, which clamps
 * the index and commits pending changes before switching image. Each item change in the preview
 * model restarts a one-second RefreshTask on EditorState's Timer, so a burst of edits schedules
 * one task. Leaving the page, or going on to the output settings, calls editor.refresh first. The
 * output page is built once and reused, and hints are queued only on the first showing.
 */
package com.talsalia.vmark;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.talsalia.vmark.controls.ControlPanel;
import com.talsalia.vmark.controls.TemplateChooser;
import com.talsalia.vmark.controls.wedit.TemplateChosenListener;
import com.talsalia.vmark.controls.wedit.WatermarkEdit;
import com.talsalia.vmark.controls.wedit.WatermarkPreviewModel;
import com.talsalia.vmark.watermark.WatermarkManager;
import com.talsalia.vmark.watermark.items.TextWatermarkItem;

/**
 * The editor page: one picture of the batch at a time with the watermark on it (WatermarkEdit),
 * a bar to add a text or a logo, to choose a built-in template and to step through the pictures.
 * Its forward action leads to the output settings.
 */
public class EditorView extends Config
{
	public final WatermarkEdit editor;
	public final EditorState editorState = new EditorState();
	private final WatermarkManager watermark;
	private final Action nextAction;
	private ControlPanel controls;
	private JButton previousButton;
	private JButton nextButton;
	private JLabel pictureLabel;
	/**
	 * Kept across visits and clamped into range by showPicture each time it is used.
	 */
	private int pictureIndex;
	private boolean hintsStarted;
	private OutputSettingsPanel output;
	/**
	 * The last scheduled refresh, which is cancelled when a newer item change arrives.
	 */
	private TimerTask pendingRefresh;

	public EditorView(WatermarkManager watermark)
	{
		this.watermark = watermark;
		this.editor = new WatermarkEdit(watermark);
		this.nextAction = new AbstractAction(Messages.get(MessageKey.NEXT_STEP))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showOutput();
			}
		};
		// changes of the items are stored for their picture shortly after the last one
		editor.getModel().addListener((model, key) -> {
			// Only the item property key schedules a refresh; any other key the model reports is
			// ignored.
			if (key.equals(WatermarkPreviewModel.Companion.getItemPropertyKey()))
				scheduleRefresh();
		});
	}

	@Override
	protected JComponent createUI()
	{
		JPanel view = new JPanel(new BorderLayout());
		view.setOpaque(false);
		view.add(editor, BorderLayout.CENTER);

		controls = new ControlPanel();
		controls.add(new JButton(new AbstractAction(Messages.get(MessageKey.EDITOR_ADD_TEXT))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				addText();
			}
		}));
		controls.add(new JButton(new AbstractAction(Messages.get(MessageKey.EDITOR_TEMPLATES))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				chooseTemplate();
			}
		}));
		// The button is created first and given its action afterwards, because the action passes
		// logoButton itself to changeLogo.
		JButton logoButton = new JButton();
		logoButton.setAction(new AbstractAction(Messages.get(MessageKey.EDITOR_ADD_LOGO))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				editor.changeLogo(logoButton, null);
			}
		});
		controls.add(logoButton);

		previousButton = new JButton(new AbstractAction(Messages.get(MessageKey.EDITOR_PREVIOUS_PICTURE))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// showPicture clamps the index, and the buttons are disabled at the ends, so
				// stepping past either end has no effect.
				showPicture(pictureIndex - 1);
			}
		});
		pictureLabel = new JLabel();
		nextButton = new JButton(new AbstractAction(Messages.get(MessageKey.EDITOR_NEXT_PICTURE))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showPicture(pictureIndex + 1);
			}
		});
		controls.add(previousButton);
		controls.add(pictureLabel);
		controls.add(nextButton);
		view.add(controls, BorderLayout.SOUTH);
		return view;
	}

	@Override
	public String getTitle()
	{
		return Messages.get(MessageKey.EDITOR_TITLE);
	}

	@Override
	public String getTabId()
	{
		return "editor";
	}

	@Override
	protected Action getDefaultAction()
	{
		return nextAction;
	}

	@Override
	public void onShow()
	{
		// Shows the remembered picture again; the clamp adjusts it if pictures were added or
		// removed since the last visit.
		showPicture(pictureIndex);
		editor.requestFocusInWindow();
		editor.flashItems();
		startHints();
	}

	@Override
	public void onHide()
	{
		// Flushes the editor before another page replaces this one.
		editor.refresh();
	}

	/** The model of the editor: the items of the picture shown, empty while no picture is shown. */
	public WatermarkPreviewModel getSelection()
	{
		return editor.getModel();
	}

	void showPicture(int index)
	{
		int count = watermark.imagePaths.size();
		// With 5 pictures, an index of 7 becomes 4 and an index of -1 becomes 0. With none, min
		// gives -1 and max lifts it to 0.
		pictureIndex = Math.max(0, Math.min(index, count - 1));
		// With no pictures, the model keeps its current image, and only the label and buttons are
		// updated.
		if (count > 0)
		{
			String path = watermark.imagePaths.get(pictureIndex);
			if (!path.equals(editor.getModel().getImage()))
			{
				// Pending changes are committed while the old picture is still set, before the
				// model switches to the new image.
				editor.getChangeTracker().commit();
				editor.getModel().setImage(path);
			}
		}
		// showPicture may run before createUI; the controls are updated only once they exist.
		if (pictureLabel != null)
		{
			// For index 2 of 5, the label gets {index} 3 and {count} 5. With no pictures it reads
			// 1 of 0, and both buttons are disabled.
			pictureLabel.setText(Messages.get(MessageKey.EDITOR_PICTURE_OF)
					.replace("{index}", String.valueOf(pictureIndex + 1))
					.replace("{count}", String.valueOf(count)));
			previousButton.setEnabled(pictureIndex > 0);
			nextButton.setEnabled(pictureIndex < count - 1);
		}
	}

	private void addText()
	{
		TextWatermarkItem item = new TextWatermarkItem();
		Dimension size = editor.getModel().getImageSize();
		// The new text item is sized to the shown image before the manager receives it.
		item.fitTo(size.width, size.height);
		watermark.addItems(item);
		// The item is selected and the editor focused, so the new text can be edited at once.
		editor.getModel().setSelectedItem(item);
		editor.requestFocusInWindow();
	}

	private void chooseTemplate()
	{
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(editor);
		OverlayPanel overlay = new OverlayPanel(frame, 230, true);
		overlay.add(new TemplateChooser(new TemplateChosenListener(editor, overlay, frame), editor.getModel().getImage(), watermark.imagePaths.size()));
		// The overlay becomes the frame's glass pane, so it covers the whole window while the
		// chooser is open.
		frame.setGlassPane(overlay);
		overlay.setVisibleAnimated(true, true);
	}

	private void showOutput()
	{
		// Stores the current edits before the output page is built or shown.
		editor.refresh();
		if (output == null)
			output = new OutputSettingsPanel(watermark);
		navigator.showPage(output, true);
	}

	private void scheduleRefresh()
	{
		// Each item change cancels the pending task and schedules a new one 1000 ms later. After a
		// burst of edits, one refresh runs a second after the last change.
		if (pendingRefresh != null)
			pendingRefresh.cancel();
		pendingRefresh = new RefreshTask(this);
		editorState.schedule(pendingRefresh, 1000);
	}

	private void startHints()
	{
		// Hints are queued once per page instance, on the first showing.
		if (hintsStarted)
			return;
		hintsStarted = true;
		// With no items yet, the hint points at the controls to choose a template; otherwise it
		// points at the editor to edit an item. The item options hint follows in both cases.
		if (editor.getModel().getItems().isEmpty())
			HintDialog.show(new ControlHintAnchor(this, controls, 500, MessageKey.HINT_SELECT_TEMPLATE_TITLE, MessageKey.HINT_SELECT_TEMPLATE_TEXT));
		else
			HintDialog.show(new EditHintAnchor(this, editor, 1500, MessageKey.HINT_EDIT_ITEM_TITLE, MessageKey.HINT_EDIT_ITEM_TEXT));
		HintDialog.show(new EditorHintAnchor(this, editor, 500, MessageKey.HINT_ITEM_OPTIONS_TITLE, MessageKey.HINT_ITEM_OPTIONS_TEXT));
	}

	/** The timer on which the editor's changes are stored; the main window cancels it before saving. */
	public static final class EditorState
	{
		/**
		 * Created on first use with the daemon flag, so it does not keep the JVM alive.
		 */
		private Timer worker;

		/**
		 * Synchronized with schedule, so only one timer is created even when several threads ask
		 * at once.
		 */
		public synchronized Timer getWorker()
		{
			if (worker == null)
				worker = new Timer(true);
			return worker;
		}

		synchronized void schedule(TimerTask task, long delay)
		{
			try
			{
				getWorker().schedule(task, delay);
			}
			catch (IllegalStateException cancelled)
			{
				// Scheduling on a cancelled Timer throws IllegalStateException, for instance after
				// the main window has cancelled it. In that case a new timer is created and the
				// task is scheduled on it.
				worker = null;
				getWorker().schedule(task, delay);
			}
		}
	}
}

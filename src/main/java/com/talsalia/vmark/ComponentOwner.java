/*
 * The first page keeps its Next action enabled only while the manager holds at least one image
 * path. It sets this in the constructor and again on each items-changed event, as a listener
 * registered for the page's whole life. createUI places the drop panel above a control bar and
 * queues a hint anchored on that bar. Next builds the editor page on first use and reuses that
 * page afterwards.
 */
package com.talsalia.vmark;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import com.talsalia.vmark.controls.ControlPanel;
import com.talsalia.vmark.controls.ImageDropPanel;
import com.talsalia.vmark.controls.OpenImagesAction;
import com.talsalia.vmark.watermark.ItemsChangedEvent;
import com.talsalia.vmark.watermark.TaskEvent;
import com.talsalia.vmark.watermark.WatermarkListener;
import com.talsalia.vmark.watermark.WatermarkManager;

/**
 * The first page, "Pictures": the pictures to watermark, added by drag and drop or the open dialog.
 * Its forward action leads to the editor once there is a picture.
 */
public class ComponentOwner extends Config implements WatermarkListener
{
	private final WatermarkManager manager;
	private final Action nextAction;
	private EditorView editor;

	public ComponentOwner(WatermarkManager manager)
	{
		this.manager = manager;
		this.nextAction = new AbstractAction(Messages.get(MessageKey.NEXT_STEP))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showEditor();
			}
		};
		// Set at once, since the manager may already hold pictures when the page is created.
		nextAction.setEnabled(!manager.imagePaths.isEmpty());
		// Registered in the constructor rather than in onShow, unlike BaseSettingsPanel, so Next
		// stays correct while another page is shown.
		manager.addListener(this);
	}

	@Override
	protected JComponent createUI()
	{
		ImageDropPanel drop = new ImageDropPanel(manager);
		// the bar under the pictures; the first-run hint points at its last button
		ControlPanel controls = new ControlPanel();
		controls.add(new JButton(new OpenImagesAction(drop, Messages.get(MessageKey.PICTURES_CONTROLLER_SELECT_PICTURES))));
		JPanel view = new JPanel(new BorderLayout());
		view.setOpaque(false);
		view.add(drop, BorderLayout.CENTER);
		view.add(controls, BorderLayout.SOUTH);
		// The hint is queued on each call, but getView builds the view only once, so it is queued
		// once per page.
		HintDialog.show(new LastChildHintAnchor(this, MessageKey.PICTURES_CONTROLLER_SELECT_PICTURES, MessageKey.PICTURES_CONTROLLER_DRAG_YOUR_PHOTOS_HERE,
				controls, 500, MessageKey.HINT_SELECT_PICTURES_TITLE, MessageKey.HINT_SELECT_PICTURES_TEXT));
		return view;
	}

	@Override
	protected Action getDefaultAction()
	{
		return nextAction;
	}

	@Override
	public boolean canGoBack()
	{
		// The header offers no way back from this page.
		return false;
	}

	@Override
	public void onItemsChanged(ItemsChangedEvent e)
	{
		nextAction.setEnabled(!manager.imagePaths.isEmpty());
	}

	@Override
	public void onTaskChanged(TaskEvent e)
	{
	}

	private void showEditor()
	{
		// Created on the first Next and kept, so its remembered picture index and hint state carry
		// over to later visits.
		if (editor == null)
			editor = new EditorView(manager);
		navigator.showPage(editor, true);
	}
}

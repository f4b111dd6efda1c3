package com.talsalia.vmark.controls.wedit;

import com.talsalia.vmark.UiScale;
import com.talsalia.vmark.ValueListener;
import com.talsalia.vmark.controls.CardAnimator;
import com.talsalia.vmark.watermark.WatermarkManager;
import com.talsalia.vmark.watermark.items.GroupedWatermarkItem;
import com.talsalia.vmark.watermark.items.WatermarkItem;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdesktop.core.animation.timing.Animator;

/**
 * The editor canvas: shows the current picture of the batch with the watermark items drawn on it,
 * one control per item (groups and their members each have one), the snap guides, the distance
 * hint and, along its right edge, the options panel of the selected item.
 */
public class WatermarkEdit extends JComponent implements ValueListener<WatermarkPreviewModel>
{
	/** The distance hint measures to the nearer edge of the picture. */
	public static boolean mirrored = true;
	private static boolean flow = true;
	private static boolean altFlow = false;
	private static boolean painting = true;
	private static boolean snapSuppressedByDefault = true;
	private static boolean snapSuppressed = false;

	private final WatermarkManager watermark;
	private final WatermarkPreviewModel model;
	private final WatermarkLayout layout;
	private final ItemControls items = new ItemControls();
	private List<Painter> guidePainters;
	private final MoveHintOverlay painter;
	private final ArrowKeyNudger handler;
	private final WatermarkEditMouseHandler mouseHandler;
	private final ChangeTracker changeTracker = new ChangeTracker();
	private final WatermarkItemPanel itemPanel;
	private final CardAnimator hud;
	private boolean snapEnabled = true;
	private Animator fadeAnimator;

	public WatermarkEdit(WatermarkManager watermark)
	{
		this.watermark = watermark;
		this.model = new WatermarkPreviewModel(watermark);
		this.layout = new WatermarkLayout()
		{
			@Override
			protected Rectangle calcEditorRect(int containerWidth, int containerHeight)
			{
				return new Rectangle(0, 0, Math.max(0, containerWidth - hudWidth()), containerHeight);
			}
		};
		setLayout(layout);
		setUI(new WatermarkEditUI());
		setFocusable(true);

		painter = new MoveHintOverlay(this);
		handler = new ArrowKeyNudger(this);
		addKeyListener(handler);
		mouseHandler = new WatermarkEditMouseHandler(this);
		addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				repaint();
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				setSnapEnabled(true);
				repaint();
			}
		});

		itemPanel = new WatermarkItemPanel(this);
		// the item rows open and close animated (CollapsiblePanel), which needs a CardAnimator around them
		hud = new CardAnimator(true);
		hud.showCard(itemPanel, null, 0);
		add(hud);

		model.addListener(this);
		rebuildControls();
	}

	private static int hudWidth()
	{
		return UiScale.scale(380);
	}

	@Override
	public WatermarkLayout getLayout()
	{
		return layout;
	}

	public WatermarkPreviewModel getModel()
	{
		return model;
	}

	public WatermarkManager getWatermark()
	{
		return watermark;
	}

	/** The controls of the items, in painting order (a group before its members). */
	public ItemControls getItems()
	{
		return items;
	}

	/** Painters over the picture: the guides of the current snap, or null. */
	public List<Painter> getGuidePainters()
	{
		return guidePainters;
	}

	public MoveHintOverlay getPainter()
	{
		return painter;
	}

	public ArrowKeyNudger getHandler()
	{
		return handler;
	}

	public ChangeTracker getChangeTracker()
	{
		return changeTracker;
	}

	/** The options panel of the selected item. */
	public WatermarkItemPanel getEditor()
	{
		return itemPanel;
	}

	public WatermarkItemSelection getItemView(WatermarkItem item)
	{
		for (WatermarkItemBase control : items)
		{
			if (control instanceof WatermarkItemSelection && ((WatermarkItemSelection) control).getItem() == item)
				return (WatermarkItemSelection) control;
		}
		return null;
	}

	/** The topmost control under the point. */
	public WatermarkItemBase itemAt(Point pt)
	{
		for (int i = items.size() - 1; i >= 0; i--)
		{
			if (items.get(i).containsPt(pt))
				return items.get(i);
		}
		return null;
	}

	/** Shows the guides (painters such as snap zones) until the next call; null hides them. */
	public void showGuides(List<?> guides)
	{
		Vector<Painter> painters = null;
		if (guides != null)
		{
			painters = new Vector<>();
			for (Object guide : guides)
			{
				if (guide instanceof Painter)
					painters.add((Painter) guide);
			}
			if (painters.isEmpty())
				painters = null;
		}
		if (guidePainters == null && painters == null)
			return;
		guidePainters = painters;
		repaint();
	}

	public boolean isSnapEnabled()
	{
		return snapEnabled;
	}

	public void setSnapEnabled(boolean snapEnabled)
	{
		this.snapEnabled = snapEnabled;
	}

	/** Removes the selected item from the template; a member of a group removes the group. */
	public void deleteSelectedItem()
	{
		WatermarkItem item = model.getSelectedItem();
		if (item == null)
			return;
		if (item.getParentGroup() != null)
			item = item.getParentGroup();

		List<WatermarkItem> shown = model.getItems();
		List<WatermarkItem> template = watermark.getItems();
		for (int i = 0; i < shown.size() && i < template.size(); i++)
		{
			if (shown.get(i) == item)
			{
				model.setSelectedItem(null);
				watermark.removeItems(template.get(i));
				return;
			}
		}
	}

	/** Removes all items from the template. */
	public void removeAllItems()
	{
		model.setSelectedItem(null);
		watermark.setItems();
	}

	/** Lets the user replace the logo item (or add one when item is null) from an icon or a picture file. */
	public void changeLogo(JComponent source, WatermarkItem item)
	{
		new ChooserController((JFrame) SwingUtilities.getWindowAncestor(this), this, item).show(source);
	}

	/** Flashes the items once so that the user sees where they are. */
	public void flashItems()
	{
		if (fadeAnimator != null || items.isEmpty())
			return;
		fadeAnimator = new Animator.Builder()
				.setDuration(800, TimeUnit.MILLISECONDS)
				.addTarget(new WatermarkFadeEffect(this))
				.build();
		fadeAnimator.start();
	}

	/** Stores what was changed on the current picture. */
	public void refresh()
	{
		changeTracker.commit();
		repaint();
	}

	void onLayoutChanged()
	{
		Rectangle editorRect = layout.getEditorRect();
		hud.setBounds(editorRect.x + editorRect.width, 0, getWidth() - editorRect.width, getHeight());
		hud.validate();
		repaint();
	}

	@Override
	public void onChanged(WatermarkPreviewModel sender, String key)
	{
		if (key.equals(WatermarkPreviewModel.Companion.getImageKey()) || key.equals(WatermarkPreviewModel.Companion.getItemsKey()))
		{
			rebuildControls();
			revalidate();
			reselect();
			// with nothing selected the panel offers "Remove all" while the template has items
			if (model.getSelectedItem() == null)
			{
				itemPanel.hideOptions();
				hud.revalidate();
			}
		}
		else if (key.equals(WatermarkPreviewModel.Companion.getSelectedItemKey()))
		{
			painter.hide();
			WatermarkItem selected = model.getSelectedItem();
			if (selected != null)
				itemPanel.showOptions(selected);
			else
				itemPanel.hideOptions();
			hud.revalidate();
			hud.repaint();
		}
		else if (key.equals(WatermarkPreviewModel.Companion.getItemPropertyKey()))
		{
			if (model.isDragging())
				painter.show();
		}
		repaint();
	}

	/** After the items of another picture came in, selects their counterpart of the selected item. */
	private void reselect()
	{
		WatermarkItem selected = model.getSelectedItem();
		if (selected == null || WatermarkItemsKt.isOwnedItem(model.getItems(), selected))
			return;
		WatermarkItem counterpart = WatermarkItemsKt.findEqualItem(model.getItems(), selected);
		model.setSelectedItem(null);
		if (counterpart != null)
			model.setSelectedItem(counterpart);
	}

	private void rebuildControls()
	{
		for (WatermarkItemBase control : items)
		{
			if (control instanceof WatermarkItemSelection)
				((WatermarkItemSelection) control).dispose();
		}
		items.clear();
		for (WatermarkItem item : model.getItems())
		{
			items.add(new WatermarkItemSelection(this, item));
			if (item instanceof GroupedWatermarkItem)
			{
				for (WatermarkItem part : ((GroupedWatermarkItem) item).items)
					items.add(new WatermarkItemSelection(this, part));
			}
		}
		repaint();
	}

	public static boolean isFlowEnabled()
	{
		return flow;
	}

	public static boolean isAltFlowEnabled()
	{
		return altFlow;
	}

	public static boolean isPaintingEnabled()
	{
		return painting;
	}

	public static boolean isSnapSuppressedByDefault()
	{
		return snapSuppressedByDefault;
	}

	public static boolean isSnapSuppressed()
	{
		return snapSuppressed;
	}

	public static void setSnapSuppressed(boolean suppressed)
	{
		snapSuppressed = suppressed;
	}

	static void setFadeAnimator(WatermarkEdit edit, Animator animator)
	{
		edit.fadeAnimator = animator;
	}

	/** The item controls, with the items of one type among them (members of groups included). */
	public static final class ItemControls extends Vector<WatermarkItemBase>
	{
		private static final long serialVersionUID = 1L;

		public <T> Vector<T> ofType(Class<T> type)
		{
			Vector<T> result = new Vector<>();
			for (WatermarkItemBase control : this)
			{
				if (control instanceof WatermarkItemSelection && type.isInstance(((WatermarkItemSelection) control).getItem()))
					result.add(type.cast(((WatermarkItemSelection) control).getItem()));
			}
			return result;
		}
	}

	/**
	 * Remembers that items were moved or changed; commit stores the items of a picture other than
	 * the first as that picture's own state (the first picture edits the template itself).
	 */
	public final class ChangeTracker
	{
		private boolean changed;

		public void markChanged()
		{
			changed = true;
		}

		public void commit()
		{
			if (!changed)
				return;
			changed = false;
			String image = model.getImage();
			if (!image.isEmpty() && !watermark.imagePaths.isEmpty() && !image.equals(watermark.imagePaths.get(0)))
				watermark.putPairs(image, model.getItems());
		}
	}
}

/*
 * Shows hint overlays and remembers which hints the user dismissed. An anchor passed to
 * show(HintAnchor) is wrapped in a polling task on one shared daemon timer. The task starts after
 * the anchor's delay and repeats every POLL_PERIOD ms. Each hint is identified by an int that
 * packs its two message keys. shouldShow rejects ids in the session list and ids dismissed
 * earlier. Dismissed ids are loaded lazily from preferences and written back as a comma-separated
 * list whenever one is added.
 */
package com.talsalia.vmark;

import com.talsalia.vmark.util.IO;

import java.util.Timer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class HintDialog extends OverlayHost
{
	private final Placement placement;

	/**
	 * This stays null until loadDismissed first reads the preferences, so every method that uses
	 * it calls loadDismissed first.
	 */
	static Vector<Integer> dismissedIds = null;
	/**
	 * shouldShow refuses any id in this list before it even consults the stored dismissals.
	 */
	static Vector<Integer> sessionIds = new Vector<>();
	/** How often a waiting hint checks whether it can be shown [ms]. */
	private static final int POLL_PERIOD = 500;
	/** The one thread on which all waiting hints are polled. */
	private static final Timer timer = new Timer(true);
	private final static String storageKey;

	static
	{
		// the key is stored scrambled and decoded once at class load
		char[] chars = "\306-\031\217\3166N\307 \"\213\3111N".toCharArray();
		for (int pos = 0; pos < chars.length; pos++)
		{
			int mask;
			switch (pos % 7)
			{
				case 0: mask = 170; break;
				case 1: mask = 76; break;
				case 2: mask = 98; break;
				case 3: mask = 234; break;
				case 4: mask = 175; break;
				case 5: mask = 77; break;
				default: mask = 53; break;
			}
			chars[pos] = (char) (chars[pos] ^ (8 ^ mask));
		}
		storageKey = new String(chars).intern();
	}

	public static HintDialog show(JFrame frame, MessageKey titleKey, MessageKey bodyKey, Placement placement)
	{
		// A null frame is replaced with the one that findFrame returns.
		if (frame == null)
			frame = findFrame();
		String title = Messages.get(titleKey);
		String body = Messages.get(bodyKey);
		HintDialog dlg = new HintDialog(frame, placement);
		dlg.addText(title);
		dlg.setBodyText(body);
		dlg.setVisible(true);
		return dlg;
	}

	public static void show(HintAnchor<?> anchor)
	{
		PollingTask task = new PollingTask(anchor);

		// The task first runs after anchor.delay ms, then again every POLL_PERIOD ms.
		timer.schedule(task, anchor.delay, POLL_PERIOD);
	}

	public static int packKeys(MessageKey primaryKey, MessageKey secondaryKey)
	{
		// Only the low 16 bits of each ordinal are kept; for example, primary ordinal 3 and
		// secondary ordinal 5 give (3 << 16) | 5 = 196613.
		return (primaryKey.ordinal() << 16) & 0xFFFF0000 | (secondaryKey.ordinal() & 0xFFFF);
	}

	public static int keyOf(HintAnchor<?> anchor)
	{
		return packKeys(anchor.primaryKey, anchor.secondaryKey);
	}

	public static boolean shouldShow(int id)
	{
		if (sessionIds.contains(id))
			return false;

		loadDismissed();

		return !dismissedIds.contains(id);
	}

	public static void markDismissed(int id)
	{
		loadDismissed();

		// When overlays are globally disabled, the id is still added in memory, but the loop
		// returns after its first pass and preferences are not written.
		boolean stop = OverlayHost.isGloballyDisabled();

		dismissedIds.add(id);

		StringBuilder sb = new StringBuilder();
		for (int dismissed: dismissedIds)
		{
			sb.append(dismissed).append(",");
			if (stop)
				return;
		}
		// Each id is followed by a comma, so ids 1 and 2 are stored as "1,2,". String.split drops
		// the trailing empty piece when the list is read back.
		IO.getPreferences().put(storageKey, sb.toString());
	}

	private static void loadDismissed()
	{
		boolean stop = OverlayHost.isGloballyDisabled();

		if (dismissedIds == null)
		{
			String ids = IO.getPreferences().get(storageKey, "");
			dismissedIds = new Vector<>();
			// With nothing stored, the list stays empty; otherwise each comma-separated piece is
			// parsed, and a non-numeric piece throws NumberFormatException.
			if (!StringUtils.areEqual("", ids))
			{
				for (String id: ids.split(","))
				{
					dismissedIds.add(Integer.valueOf(id));
					// When overlays are globally disabled, only the first stored id is read into
					// the list.
					if (stop)
						break;
				}
			}
		}
	}

	public HintDialog(JFrame frame, Placement placement)
	{
		super(frame);

		this.placement = placement;
	}

	@Override
	protected SectionPanel createContent()
	{
		return new DismissibleHintPanel(this);
	}

	public void setBodyText(String text)
	{
		((DismissibleHintPanel)content).setBodyText(text);
	}

	@Override
	public void setVisible(boolean show)
	{
		if (show && frame.getGlassPane().isVisible())
		{
			// another dialog or overlay (e.g. the template chooser) is open: try again once it may have closed
			javax.swing.Timer retry = new javax.swing.Timer(POLL_PERIOD, e -> setVisible(true));
			// The retry calls setVisible(true) again, so it repeats every POLL_PERIOD ms until the
			// glass pane is hidden. Because this is a Swing timer, the retry runs on the event
			// thread.
			retry.setRepeats(false);
			retry.start();
			return;
		}

		super.setVisible(show);
	}

	static Placement getPlacement(HintDialog dialog)
	{
		return dialog.placement;
	}

	@Override
	protected AnimatedOverlayPanel createGlassPane()
	{
		return new ClickHighlightPanel(this, frame, 200);
	}
}

package com.talsalia.vmark;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

import app.window.TrapezoidWindow;

/**
 * The page navigator of the main window: shows one page ({@link Config}) at a time under a header
 * with Back, the page's title and its default action, a footer bar, and the page's badge at the
 * bottom right. Pages slide in when shown. Listeners hear {@link #PAGE_TRANSITION} when a page is
 * about to be replaced and {@link #PAGE_SHOWN} once the new page is shown.
 */
public class PreviewPanel extends Notifier<PreviewPanel>
{
	public static final String PAGE_SHOWN = "pageShown";
	public static final String PAGE_TRANSITION = "pageTransition";

	private static final int SLIDE_DURATION = 300;

	private final LayersPane layers;
	private final JPanel header;
	private final JButton backButton;
	private final JLabel titleLabel;
	private final JButton actionButton;
	private final HoverAnimationListener hoverListener;
	private final List<Config> history = new ArrayList<>();

	private JComponent body;
	private JComponent footer;
	private JPanel badge;
	private Config current;
	private Animator animator;

	public PreviewPanel(Container container)
	{
		layers = new LayersPane(this);
		hoverListener = new HoverAnimationListener(this, layers);

		backButton = new JButton(new AbstractAction(Messages.get(MessageKey.BACK))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				back();
			}
		});
		backButton.setFocusable(false);
		titleLabel = new JLabel();
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize2D() * 1.2f));
		actionButton = new JButton();
		actionButton.setFocusable(false);

		header = new JPanel(new MigLayout("fillx, insets 6 10 6 10", "[sg side, left][grow, center][sg side, right]"));
		header.add(backButton, "cell 0 0");
		header.add(titleLabel, "cell 1 0");
		header.add(actionButton, "cell 2 0");
		layers.add(header, JLayeredPane.PALETTE_LAYER);
		new WindowDragListener(header);

		container.setLayout(new BorderLayout());
		container.add(layers, BorderLayout.CENTER);
	}

	/**
	 * Shows the page. A page already in the history is gone back to; any other page follows the
	 * current one.
	 */
	public void showPage(Config page, boolean animate)
	{
		if (page == current)
			return;
		Config old = current;
		int index = history.indexOf(page);
		boolean backwards = index >= 0;
		int cut = backwards ? index + 1 : history.indexOf(old) + 1;
		while (history.size() > cut)
			history.remove(history.size() - 1);
		if (!backwards)
			history.add(page);

		page.navigator = this;
		if (old != null)
			old.onHide();
		notifyListeners(this, PAGE_TRANSITION);

		if (animator != null)
			animator.stop();
		JComponent oldView = body;
		JComponent newView = page.getView();
		current = page;
		updateHeader();
		updateBadge();

		layers.add(newView, JLayeredPane.DEFAULT_LAYER);
		body = newView;
		layers.doLayout();

		if (animate && oldView != null && layers.isShowing() && layers.getWidth() > 0)
		{
			body = null;
			animator = new Animator.Builder()
					.setDuration(SLIDE_DURATION, TimeUnit.MILLISECONDS)
					.setInterpolator(new TrapezoidWindow(0.3, 0.3))
					.addTarget(new PageSlide(oldView, newView, backwards))
					.build();
			animator.start();
		}
		else
		{
			if (oldView != null)
				layers.remove(oldView);
			finishShow();
		}
	}

	/** Shows the page before the current one. */
	public void back()
	{
		Config previous = getPrevious();
		if (previous != null)
			showPage(previous, true);
	}

	public Config getCurrent()
	{
		return current;
	}

	public Config getPrevious()
	{
		int index = history.indexOf(current);
		return index > 0 ? history.get(index - 1) : null;
	}

	/** Sets the bar under the page; null removes it. */
	public void setFooter(JComponent footer)
	{
		if (this.footer != footer)
		{
			if (this.footer != null)
				layers.remove(this.footer);
			this.footer = footer;
			if (footer != null)
				layers.add(footer, JLayeredPane.PALETTE_LAYER);
		}
		layers.revalidate();
		layers.repaint();
	}

	/** The badge of the current page, or null when the page has none. */
	public JComponent getBadgePanel()
	{
		return badge;
	}

	/** The navigator that shows the component, or null. */
	public static PreviewPanel forComponent(Component component)
	{
		for (Component c = component; c != null; c = c.getParent())
		{
			if (c instanceof LayersPane)
				return ((LayersPane) c).host;
		}
		return null;
	}

	static JComponent getHeader(PreviewPanel panel)
	{
		return panel.header;
	}

	static JComponent getFooter(PreviewPanel panel)
	{
		return panel.footer;
	}

	static JComponent getBody(PreviewPanel panel)
	{
		return panel.body;
	}

	static JComponent getBadge(PreviewPanel panel)
	{
		return panel.badge;
	}

	/** The panel that slides up while the mouse is over it: the badge. */
	static JComponent getSlidingPanel(PreviewPanel panel)
	{
		return panel.badge;
	}

	private void updateHeader()
	{
		titleLabel.setText(current.getTitle());
		backButton.setVisible(getPrevious() != null && current.canGoBack());
		Action action = current.getDefaultAction();
		actionButton.setAction(action);
		actionButton.setVisible(action != null);
	}

	private void updateBadge()
	{
		if (badge != null)
		{
			layers.remove(badge);
			badge = null;
		}
		Component[] components = current.getExtraComponents();
		if (components == null || components.length == 0)
			return;
		badge = new JPanel(new FlowLayout(FlowLayout.CENTER, UiScale.scale(6), UiScale.scale(6)));
		badge.addMouseListener(hoverListener);
		for (Component component : components)
		{
			badge.add(component);
			component.addMouseListener(hoverListener);
		}
		layers.add(badge, JLayeredPane.MODAL_LAYER);
	}

	private void finishShow()
	{
		animator = null;
		layers.revalidate();
		layers.repaint();
		current.onShow();
		notifyListeners(this, PAGE_SHOWN);
	}

	/** Slides the old page out and the new one in, sideways. */
	private class PageSlide extends TimingTargetAdapter
	{
		private final JComponent oldView;
		private final JComponent newView;
		private final Rectangle bounds;
		private final int sign;

		PageSlide(JComponent oldView, JComponent newView, boolean backwards)
		{
			this.oldView = oldView;
			this.newView = newView;
			this.bounds = newView.getBounds();
			this.sign = backwards ? -1 : 1;
			oldView.setBounds(bounds);
			newView.setLocation(bounds.x + sign * bounds.width, bounds.y);
		}

		@Override
		public void timingEvent(Animator source, double fraction)
		{
			int offset = (int) Math.round(fraction * bounds.width) * sign;
			oldView.setLocation(bounds.x - offset, bounds.y);
			newView.setLocation(bounds.x + sign * bounds.width - offset, bounds.y);
		}

		@Override
		public void end(Animator source)
		{
			layers.remove(oldView);
			newView.setBounds(bounds);
			if (animator == source)
			{
				body = newView;
				finishShow();
			}
		}
	}
}

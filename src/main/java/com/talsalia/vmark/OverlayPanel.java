package com.talsalia.vmark;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.jdesktop.core.animation.timing.Animator.Direction;
import org.jdesktop.core.animation.timing.Animator;
import com.dravevex.BitmapUtils;

/**
 * Glass panel that performs animated fading. 
 */
public class OverlayPanel extends JComponent implements ComponentListener {

	/** Parent of this component as given by a ComponentShown event of this component. */
	protected Container hostParent;
	/**
	 * Currently set alpha. This value is automatically changed during animation.
	 */
	protected int alpha;
	/**
	 * Maximum alpha value (at time of maximum obscure). 
	 */
	protected int maxAlpha;
	
	private Animator animator;
	/** Frame whose glass pane occupied by this instance. */
	protected final JFrame frame;
	/** Frame's glass pane as it was when this panel was created. */
	private final Component glassPane;
	/** Run after every change made by {@link #setVisibleAnimated(boolean, boolean)}. */
	public Runnable onHidden;
	private BufferedImage snapshot;
	
	/** Duration of the fade-in effect [ms]. */
	public int fadeInDuration;
	/** Duration of the fade-out effect [ms]. */
	public int fadeOutDuration;
	
	private final boolean closeOnEscape;

	private static final int[] DECODE_MASK = {116, 248, 168, 187, 133, 80, 2};

	/** Message of the exception thrown when more than one child is laid out. */
	private static final String LAYOUT_ERROR = decode("\017\202\320\326\261+x\005\314\337\307\370(r@\217\323\302\341+x\005\202\310");

	/** Default creation with {@link #closeOnEscape} disabled. */
	public OverlayPanel(JFrame host, int maxObscurity) {
		this(host, maxObscurity, false);
	}
	
	/**
	 * Create the panel and register itself as a listener for its own component events.
	 * @param host - frame whose glass pane this panel replaces.
	 * @param maxObscurity - maximal alpha of the darkening.
	 * @param closeOnEscape - if set, will register an Escape keyboard action to call <code>{@link #setVisibleAnimated(boolean, boolean) setVisibleAnimated(false, true)}</code>.
	 */
	public OverlayPanel(JFrame host, int maxObscurity, boolean closeOnEscape) {
		super();
		frame = host;
		maxAlpha = maxObscurity;
		glassPane = frame.getGlassPane(); 
		this.closeOnEscape = closeOnEscape;
		fadeInDuration = 500;
		fadeOutDuration = 500;
		setOpaque(false);
		addComponentListener(this);
		ConsumeMouseAdapter cma = new ConsumeMouseAdapter(this);
		addMouseListener(cma);
		addMouseMotionListener(cma);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(new Color(0, 0, 0, alpha));
		g.fillRect(0, 0, getWidth(), getHeight());
		if (snapshot != null) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f));
			g.drawImage(snapshot, 0, 0, null);
		}
	}
	
	@Override
	public void doLayout() {
		super.doLayout();
		if (getComponentCount() > 1) {
			throw new IllegalArgumentException(LAYOUT_ERROR);
		}
		Component c = getComponent(0);
		c.setBounds(0, 0, getWidth(), getHeight());
	}

	@Override
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
		syncSize();
	}

	public void setVisibleAnimated(boolean makeVisible, boolean animate) {
		boolean disabled = OverlayHost.isGloballyDisabled();
		Runnable postHide = () -> {
			boolean stillDisabled = OverlayHost.isGloballyDisabled();
			if (!makeVisible) {
				setVisible(false);
				// only the Esc binding set here goes; a subclass's own (AnimatedOverlayPanel's) stays for the next show
				if (closeOnEscape) unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
				Component oldPane = frame.getGlassPane();
				if (oldPane == this) {
					frame.setGlassPane(glassPane);
					if (stillDisabled && closeOnEscape) {
						registerKeyboardAction(ev -> setVisibleAnimated(false, true), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), WHEN_IN_FOCUSED_WINDOW);
					}
				}
			} else if (closeOnEscape) {
				registerKeyboardAction(ev -> setVisibleAnimated(false, true), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), WHEN_IN_FOCUSED_WINDOW);
			}
			if (onHidden != null) {
				onHidden.run();
			}
		};
		if (animate && isDisplayable()) {
			if (makeVisible) {
				setVisible(true);
				fadeIn(postHide);
				if (!disabled) {
					return;
				}
			}
			fadeOut(postHide);
		} else {
			postHide.run();
		}
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		if (e.getSource() == hostParent) {
			syncSize();
		}
	}
	
	@Override
	public void componentMoved(ComponentEvent e) {
	}
	
	@Override
	public void componentShown(ComponentEvent e) {
		if (e.getSource() == this && hostParent == null) {
			hostParent = getParent();
			hostParent.addComponentListener(this);
			syncSize();
		}
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		if (e.getSource() == this && hostParent != null) {
			hostParent.removeComponentListener(this);
			hostParent = null;
		}
	}
	
	protected void syncSize() {
		Container parent = getParent();
		if (parent != null) {
			if (!getSize().equals(parent.getSize())) {
				setSize(parent.getSize());
			}
		}
	}

	protected void startAnimation(Runnable postHide, Direction direction, int duration) {
		snapshot = captureSnapshot();
		if (snapshot != null) {
			Component c = getComponent(0);
			c.setVisible(false);
		}
		if (animator != null) {
			animator.stop();
		}
		animator = new Animator.Builder()
				.setDuration(duration, TimeUnit.MILLISECONDS)
				.setStartDirection(direction)
				.setRepeatCount(1L)
				.addTarget(new RevealAnimationAdapter(this, direction, postHide))
				.build();
		animator.start();
	}

	protected BufferedImage captureSnapshot() {
		if (getComponentCount() == 0 || getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		validate();
		BufferedImage snapshot = BitmapUtils.createImage(getWidth(), getHeight(), 32);
		Graphics2D g2 = snapshot.createGraphics();
		try {
			Component c = getComponent(0);
			c.paint(g2);
		} finally {
			g2.dispose();
		}
		return snapshot;
	}
	
	private void fadeIn(Runnable postHide) {
		alpha = 0;
		startAnimation(postHide, Direction.FORWARD, fadeInDuration);
	}
	
	private void fadeOut(Runnable postHide) {
		alpha = maxAlpha;
		startAnimation(postHide, Direction.BACKWARD, fadeOutDuration);
	}

	static Animator setAnimatorOf(OverlayPanel panel, Animator newValue) {
		panel.animator = newValue;
		return newValue;
	}

	static BufferedImage getSnapshotOf(OverlayPanel panel) {
		return panel.snapshot;
	}

	static BufferedImage setSnapshotOf(OverlayPanel panel, BufferedImage newValue) {
		panel.snapshot = newValue;
		return newValue;
	}

	/** Restores an encoded string constant. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ (20 ^ DECODE_MASK[i % 7]));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}

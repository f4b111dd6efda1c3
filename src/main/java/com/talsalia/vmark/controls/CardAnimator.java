package com.talsalia.vmark.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;

import org.jdesktop.core.animation.timing.Animator;

/**
 * Shows one card (a component filling this one) and animates changes: a new card (showCard) or a
 * change made to the card (animate). The states before and after are snapshot, the real card is
 * hidden while the UI paints the transition between the snapshots, and shown again at the end.
 */
public class CardAnimator extends JComponent {
    private JComponent card;
    private RectPainter painter;
    private BufferedImage fromImage;
    private BufferedImage toImage;
    private float progress;
    private JComponent overlay;
    private Animator animator;

    /**
     * @param antialiased whether the transitions are painted with antialiasing
     */
    public CardAnimator(final boolean antialiased) {
        setOpaque(false);
        setUI(antialiased ? new AntialiasedBackgroundPainterUI(this) : new BackgroundPainterUI(this));
    }

    /**
     * Shows the card in place of the current one, through the transition (null: at once).
     */
    public void showCard(final JComponent newCard, final RectPainter transition, final int ms) {
        finish();
        final boolean animated = transition != null && ms > 0 && card != null && card != newCard && isShowing();
        final BufferedImage from = animated ? ComponentImages.capture(card) : null;
        if (card != null && card != newCard)
            remove(card);
        card = newCard;
        if (newCard.getParent() != this)
            add(newCard);
        newCard.setVisible(true);
        newCard.setBounds(0, 0, getWidth(), getHeight());
        newCard.validate();
        revalidate();
        repaint();
        if (animated)
            start(from, ComponentImages.capture(newCard), transition, newCard, ms);
    }

    /**
     * Runs a change of the current card, through the transition.
     */
    public void animate(final Runnable change, final RectPainter transition, final int ms) {
        finish();
        final JComponent target = card;
        final boolean animated = target != null && transition != null && ms > 0 && isShowing();
        final BufferedImage from = animated ? ComponentImages.capture(target) : null;
        change.run();
        if (target != null) {
            target.invalidate();
            target.validate();
        }
        revalidate();
        repaint();
        if (animated)
            start(from, ComponentImages.capture(target), transition, target, ms);
    }

    public RectPainter transition() {
        return painter;
    }

    public BufferedImage fromImage() {
        return fromImage;
    }

    public BufferedImage toImage() {
        return toImage;
    }

    public float progress() {
        return progress;
    }

    private void start(final BufferedImage from, final BufferedImage to, final RectPainter transition, final JComponent target, final int ms) {
        if (from == null || to == null)
            return;
        fromImage = from;
        toImage = to;
        painter = transition;
        progress = 0;
        overlay = target;
        target.setVisible(false);
        animator = new Animator.Builder()
                .setDuration(ms, TimeUnit.MILLISECONDS)
                .addTarget(new TransitionFadeListener(this))
                .build();
        animator.start();
    }

    // Ends a running transition at once, showing the real card again
    private void finish() {
        if (animator != null && animator.isRunning())
            animator.cancel();
        animator = null;
        painter = null;
        fromImage = null;
        toImage = null;
        if (overlay != null)
            overlay.setVisible(true);
        overlay = null;
    }

    // Every card fills the whole area, whether it is shown or not
    @Override
    public void doLayout() {
        for (final Component c : getComponents())
            c.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || card == null)
            return super.getPreferredSize();
        return card.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        if (isMinimumSizeSet() || card == null)
            return super.getMinimumSize();
        return card.getMinimumSize();
    }

    static void setProgress(final CardAnimator viewer, final float value) {
        viewer.progress = value;
    }

    static void setFromImage(final CardAnimator viewer, final BufferedImage image) {
        viewer.fromImage = image;
    }

    static void setToImage(final CardAnimator viewer, final BufferedImage image) {
        viewer.toImage = image;
    }

    static void setPainter(final CardAnimator viewer, final RectPainter transition) {
        viewer.painter = transition;
    }

    static JComponent getOverlay(final CardAnimator viewer) {
        return viewer.overlay;
    }
}

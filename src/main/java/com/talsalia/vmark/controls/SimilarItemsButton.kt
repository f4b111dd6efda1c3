/*
 * A Swing button that is visible only while an item in similarItems gives, through getter, a value
 * different from what self gives. Its opacity is kept as a client property and clamped to 0..1.
 * updateVisibility either sets that opacity at once or starts a 200 ms animator whose fade
 * listener starts from the current opacity and works through the companion's static accessors.
 * While the button is displayable it listens to self as a WatermarkItem, and each change runs an
 * animated update.
 */
package com.talsalia.vmark.controls

import org.jdesktop.core.animation.timing.Animator
import com.talsalia.vmark.Messages
import com.talsalia.vmark.MessageKey
import com.talsalia.vmark.ValueListener
import com.talsalia.vmark.watermark.items.WatermarkItem
import app.window.TrapezoidWindow

import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener
import java.util.Vector
import java.util.concurrent.TimeUnit
import java.util.function.BiConsumer
import java.util.function.Function

import javax.swing.JButton

class SimilarItemsButton<T, V>(
    val similarItems: Vector<T>,
    val self: T,
    val getter: Function<T, V>,
    val setter: BiConsumer<T, V>
) : JButton(), HierarchyListener, ValueListener<WatermarkItem> {

    /**
     * The current fade, if any, which a new animated update stops and replaces.
     */
    private var opacityAnimator: Animator? = null
    /**
     * The opacity the last update aimed for, compared before starting another fade.
     */
    private var targetOpacity: Float = 0.toFloat()
    private var subscribed: Boolean = false

    // Current opacity, stored as a client property of the button
    private var opacity: Float
        get() {
            // A missing property reads as fully opaque.
            val value = getClientProperty(OPACITY_PROPERTY) ?: return 1f
            return value as Float
        }
        set(f) = putClientProperty(OPACITY_PROPERTY, Math.max(0f, Math.min(1f, f))).also { repaint() }

    init {
       action = ApplyToAllAction(this, Messages.get(MessageKey.APPLY_TO_ALL))
        targetOpacity = 1f
        subscribed = false
        // Non-animated, so the button starts at its correct opacity without fading.
        updateVisibility(false)
        addHierarchyListener(this)
    }

    // Shows the button only while some similar item holds a different value than this one
    fun updateVisibility(animated: Boolean) {
        val value = getter.apply(self)
        // If self gives "A" and the items give "A" and "B", then "B" differs and the target is 1;
        // if every item matches or the list is empty, the target is 0.
        val target = if (similarItems.any { i -> getter.apply(i) != value }) 1f else 0f
        if (animated) {
            // Changes that leave the target unchanged do not restart a running fade.
            if (targetOpacity == target) return
            targetOpacity = target
            val oldOpacity = opacity
            // The earlier animator is stopped first so that only the new one drives the fade.
            if (opacityAnimator != null) opacityAnimator!!.stop()
            opacityAnimator = Animator.Builder().setDuration(200L, TimeUnit.MILLISECONDS).setStartDirection(Animator.Direction.FORWARD).setRepeatCount(1L).setInterpolator(TrapezoidWindow(
                0.3,
                0.3
            )).addTarget(ButtonFadeListener(this, oldOpacity)).build()
            opacityAnimator!!.start()
        } else {
            targetOpacity = target
            opacity = target
        }
    }

    override fun hierarchyChanged(e: HierarchyEvent) {
        if (!isDisplayable) {
            // The subscribed flag keeps adding and removing balanced across repeated hierarchy
            // events.
            if (subscribed) {
                (self as WatermarkItem).removeListener(this)
                subscribed = false
            }
        }
        if (!isDisplayable) return
        if (!subscribed) {
            (self as WatermarkItem).addListener(this)
            subscribed = true
            // Resynchronises, because changes made while unsubscribed were never seen.
            updateVisibility(false)
        }
    }

    override fun onChanged(item: WatermarkItem, property: String) {
        updateVisibility(true)
    }

    companion object {
        const val OPACITY_PROPERTY = "Button.opacity"

        // Entry points for the fade animation
        @JvmStatic
        fun setOpacity(button: SimilarItemsButton<*, *>, value: Float) {
            button.opacity = value
        }

        @JvmStatic
        fun getTargetOpacity(button: SimilarItemsButton<*, *>): Float {
            return button.targetOpacity
        }

        @JvmStatic
        fun setOpacityAnimator(button: SimilarItemsButton<*, *>, animator: Animator?) {
            button.opacityAnimator = animator
        }
    }
}

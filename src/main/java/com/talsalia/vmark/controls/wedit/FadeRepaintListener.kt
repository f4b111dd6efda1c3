package com.talsalia.vmark.controls.wedit

import org.jdesktop.core.animation.timing.Animator
import org.jdesktop.core.animation.timing.TimingTargetAdapter

class FadeRepaintListener internal constructor(private val overlay: MoveHintOverlay) : TimingTargetAdapter() {
    // Timing event: fades the overlay out and repaints its last bounds
    override fun timingEvent(source: Animator?, fraction: Double) {
        overlay.opacity = 1 - fraction
        if (overlay.lastBounds != null) overlay.we.repaint(overlay.lastBounds!!)
    }

    // Animation end: clears the animator and the item, unless a newer animator took over (stop() ends an animator later)
    override fun end(source: Animator?) {
        if (overlay.hideAnimator !== source) return
        overlay.hideAnimator = null
        overlay.item = null
    }
}

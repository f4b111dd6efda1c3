package com.talsalia.vmark.controls.wedit

import org.jdesktop.core.animation.timing.Animator
import org.jdesktop.core.animation.timing.TimingTargetAdapter

class FadeRepaintListener internal constructor(private val source: MoveHintOverlay) : TimingTargetAdapter() {
    // Timing event: fades the overlay out and repaints its last bounds
    override fun timingEvent(source: Animator?, fraction: Double) {
        this.source.opacity = 1 - fraction
        if (this.source.lastBounds != null) this.source.we.repaint(this.source.lastBounds!!)
    }

    // Animation end: clears the animator and the item, unless a newer animator took over (stop() ends an animator later)
    override fun end(source: Animator?) {
        if (this.source.hideAnimator !== source) return
        this.source.hideAnimator = null
        this.source.item = null
    }
}

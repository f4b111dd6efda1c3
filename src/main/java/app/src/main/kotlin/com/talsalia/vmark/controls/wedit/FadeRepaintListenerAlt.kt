package com.talsalia.vmark.controls.wedit

class FadeRepaintListenerAlt internal constructor(private val source: PositionOverlay) : j.q() {
    // Timing event: fades the overlay out and repaints its last bounds
    override fun a(source: j.f?, fraction: Double) {
        this.source.opacity = 1 - fraction
        if (this.source.lastBounds != null) this.source.getWatermarkEdit().repaint(this.source.lastBounds!!)
    }

    // Animation end: clears the animator and the item
    override fun b(source: j.f?) {
        this.source.hideAnimator = null
        this.source.item = null
    }
}

/*
 * Scales the slider's watermark item by a relative factor and records which items' sizes line up
 * with the new size as snap lines. It is a two-argument function object whose invoke passes
 * straight to scaleAndSnap. The width is checked first and the height only if the width pass does
 * not return. The slider's allItems and snapDistance must already be filled, which
 * ScaleSlider.rememberSnap does.
 */
package com.talsalia.vmark.watermark.items

import com.talsalia.vmark.controls.wedit.SnapLine
import java.awt.geom.Rectangle2D
import java.util.Vector
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import kotlin.math.abs

internal class ScaleAndSnap(
    private val handler: SliderChangeHandler,
    private val newTargetBounds: Rectangle2D.Double,
    private val snapLines: Vector<Any>
) : Lambda<Unit>(2), Function2<Double, Rectangle2D.Double, Unit> {

    override fun invoke(p1: Double, p2: Rectangle2D.Double) {
        scaleAndSnap(p1, p2)
    }

    /**
     * newScale is relative to the current scale, so 2.0 doubles the item. newTargetBounds is
     * changed in place to follow the scaled item.
     */
    fun scaleAndSnap(newScale: Double, otherBounds: Rectangle2D.Double) {
        val target = handler.slider
        target.doScale(target.item.scale * newScale)

        // Example: a width of 100 with newScale 1.5 becomes 150, and an otherBounds width of
        // 150.005 is within the 0.01 tolerance below, so the width pass runs.
        newTargetBounds.width *= newScale
        val flag = WatermarkItem.continueFlag()
        newTargetBounds.height *= newScale
        val changedItems = Vector<WatermarkItem?>(1)
        if (abs(newTargetBounds.width - otherBounds.width) < 0.01) {
            var interrupted = false
            for (snapTarget in target.allItems) {
                if (flag == 0) {
                    interrupted = true
                    break
                }
                // The item's own group is left out, and so is any child whose group is already
                // listed. This works because rememberSnap places each group just before its
                // children.
                if (snapTarget.item !== target.item.parentGroup && (snapTarget.item === target.item || abs(
                        snapTarget.bounds.width - newTargetBounds.width
                    ) <= target.snapDistance
                            ) && !changedItems.contains(
                        snapTarget.item.parentGroup
                    )
                ) {
                    changedItems.add(snapTarget.item)
                }
            }

            if (!interrupted) {
                snapLines.add(SnapLine(changedItems))
            }
            // When the flag is non-zero, a width match ends the call and the height pass is
            // skipped.
            if (flag != 0) return
        }

        for (snapTarget in target.allItems) {
            if (flag == 0) break
            if (snapTarget.item !== target.item.parentGroup && (snapTarget.item === target.item || abs(
                    snapTarget.bounds.height - newTargetBounds.height
                ) <= target.snapDistance
                        ) && !changedItems.contains(
                    snapTarget.item.parentGroup
                )
            ) {
                changedItems.add(snapTarget.item)
            }
            if (flag == 0) break
        }

        snapLines.add(SnapLine(changedItems))
    }
}

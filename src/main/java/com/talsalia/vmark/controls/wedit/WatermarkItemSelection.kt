/*
 * Turns one watermark item into an interactive editor control: it hit-tests the item and its
 * tiles, paints a hover highlight, an animated selection frame and the item itself, and moves the
 * item (or its parent group) by mouse with guideline snapping. A successful containsPt stores the
 * hit rectangle in hotTile, which press and the selection frame then use. press calls startDrag,
 * which must run before doDrag because doDrag needs itemPt, snap and dragPt; release ends the drag
 * and settles which item becomes selected. The constructor registers the control as a model
 * listener, so dispose has to be called to unregister it.
 */
package com.talsalia.vmark.controls.wedit

import com.talsalia.vmark.UiScale
import com.talsalia.vmark.StringUtils
import com.talsalia.vmark.ValueListener
import com.talsalia.vmark.controls.UiConstants
import com.talsalia.vmark.imaging.ColorUtils
import com.talsalia.vmark.imaging.GeometryUtils
import com.talsalia.vmark.watermark.ImageCallback
import com.talsalia.vmark.watermark.items.GroupedWatermarkItem
import com.talsalia.vmark.watermark.items.TileIterator
import com.talsalia.vmark.watermark.items.WatermarkItem
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Cursor
import java.awt.Graphics2D
import java.awt.Point
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.geom.AffineTransform
import java.awt.geom.NoninvertibleTransformException
import java.awt.geom.Point2D
import java.awt.geom.Rectangle2D
import java.util.concurrent.TimeUnit
import javax.swing.UIManager
import org.jdesktop.core.animation.timing.Animator
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator

class WatermarkItemSelection(
    edit: WatermarkEdit,
    val item: WatermarkItem
) : WatermarkItemBase(edit), ValueListener<WatermarkPreviewModel> {

    companion object {
        /**
         * Built once when the class loads; entries 3, 9 and 13 serve as UIManager lookup keys for
         * the selection colours and border width.
         */
        private val strings = decodeStrings()
        private var enabled = true
        val moveCursor: Cursor = Cursor(Cursor.MOVE_CURSOR)

        /**
         * Gives code outside the class write access to the private hotTile.
         */
        @JvmStatic
        fun setHotTile(control: WatermarkItemSelection, tile: Rectangle2D.Double?) {
            control.hotTile = tile
        }

        /**
         * Gives code outside the class write access to the private selectionAnimator.
         */
        @JvmStatic
        fun setSelectionAnimator(control: WatermarkItemSelection, animator: Animator?) {
            control.selectionAnimator = animator
        }

        /* builds the string table from the encoded data */
        private fun decodeStrings(): Array<String?> {
            // Holds at most 16 entries; a seventeenth chunk would overflow the array.
            val table = arrayOfNulls<String>(16)
            var count = 0
            var data = "\u00d6`>_D\u00bbT\u00d5a(\u001bG\u00a0\u0018\u00d8/#]\u0001\u00bd\u001c\u00d1/?^M\u00ac\u0017\u00c0f#U\u0001\u00ab\u001b\u00cc/#]\u0001\u00a8\u001a\u0094f8^L\u00e9\u0002\u00ddj;\u0005\u00dc`:^S\u0007\u00c4})HR\u00ac\u0010\u0016\u00f2`\u0022Or\u00ac\u0018\u00d1l8TS\u00e7\u0007\u00d1c)XU\u00a0\u001b\u00da\u0004\u00ddk ^\u0004\u00d0}-\u005c\u0004\u00c0f ^\u0005\u00d3}#NQ\u0006\u00d9j!YD\u00bb\u0013\u00f2`\u0022Or\u00ac\u0018\u00d1l8TS\u00e7\u0016\u00db}(^S"
            var length = data.length
            // The first chunk's length comes from a character code; every later length is the
            // character that follows the previous chunk.
            var chunkLength = '4'.toInt()
            // Starts at -1 because the loop increments pos before it reads, which also steps over
            // each length character.
            var pos = -1
            var key = 64
            var lastPart = false
            while (true) {
                pos++
                val chars = data.substring(pos, pos + chunkLength).toCharArray()
                var n = 0
                do {
                    // The mask depends on the character's position within the chunk and repeats
                    // every seven characters.
                    val mask = when (n % 7) {
                        0 -> 244
                        1 -> 79
                        2 -> 12
                        3 -> 123
                        4 -> 97
                        5 -> 137
                        else -> 52
                    }
                    // Each character is XORed with both the key of the current part and the
                    // position mask.
                    chars[n] = (chars[n].toInt() xor (key xor mask)).toChar()
                    n++
                } while (n < chars.size)
                table[count++] = String(chars).intern()
                pos += chunkLength
                // If more data remains, the character at pos gives the next chunk's length.
                if (pos < length) {
                    chunkLength = data[pos].toInt()
                } else if (!lastPart) {
                    // Switches once to the second part, which has its own key and first length;
                    // lastPart makes the loop end when that part runs out.
                    data = "0\u0096\u00da\u00bc\u00a6W\u00ed\u0024\u0006\u0024\u008d\u00d2\u00a8\u00b3M\u0005-\u008d\u00df\u00ab\u00b3\u0018\u0005\u0097\u00d5\u00b8\u0085[\u00ef&\u009b\u00cf\u00a3\u00a4\u0010\u00e1,\u008a\u00df\u00a9\u00a4i\u00ea'\u008c\u00d3\u0005.\u0097\u00cd\u00a9\u00b2\u00080\u009d\u00d7\u00a9\u00b5J\u00e6'"
                    length = data.length
                    chunkLength = '\b'.toInt()
                    pos = -1
                    key = 183
                    lastPart = true
                } else {
                    return table
                }
            }
        }
    }


    /**
     * Starting a drag resets dragged, so release can tell a plain click from a move; the flag is
     * also copied into the model.
     */
    var isDragging = false
        set(value) {
            if (value)
                dragged = false
            field = value
            edit.model.setDragging(value)
        }


    private var itemPt: Point2D.Double? = null	// the origin point of WatermarkItem that we are moving

    /**
     * The press point plus the control's bounds origin at drag start, so it stays comparable after
     * the control moves.
     */
    private var dragPt: Point? = null
    /**
     * Set by doDrag; when true, release skips the click-to-select logic.
     */
    private var dragged: Boolean = false
    /**
     * Exists only between startDrag and endDrag, and doDrag dereferences it with !!.
     */
    private var snap: WatermarkSnapper? = null

    /**
     * The last rectangle containsPt hit, in item coordinates; it is cleared only by press.
     */
    private var hotTile: Rectangle2D.Double? = null
    /**
     * Any value above zero paints a white rounded highlight with this alpha.
     */
    var highlightOpacity: Int = 0
    private var selectionBorderColor = UIManager.getColor(strings[9])
    private var selectionBorderWidth = UIManager.getInt(strings[13]).toDouble()

    private var selectionBgColor = UIManager.getColor(strings[3])
    var selectionOpacity: Float = 0f
        protected set
    /**
     * The end value of the current fade; updateSelectionOpacity compares against it so it does not
     * restart a fade that is already running.
     */
    protected var targetSelectionOpacity: Float = 0f

    private var selectionAnimator: Animator? = null

    init {
        // If the theme gives no border colour, all three values switch to built-in defaults,
        // replacing any theme width or background.
        if (selectionBorderColor == null) {
            selectionBorderColor = Color(0xE67035, false)
            selectionBorderWidth = UiScale.scale(2).toDouble()
            selectionBgColor = Color(0x35EAD799, true)
        }

        edit.model.addListener(this)
    }


    /**
     * Recomputed on every read, so it follows layout and zoom changes.
     */
    private val itemTransform: AffineTransform
        get() = edit.layout.getItemTransform(item)
    private val viewTransform: AffineTransform
        get() = edit.layout.viewTransform

    fun dispose() {
        edit.model.removeListener(this)
    }

    override fun getBounds(): Rectangle
        {
            // Hidden items have an empty rectangle and therefore no hit area or highlight.
            if (edit.model.isItemsHidden())
                return Rectangle()

            val itemBounds = item.getBounds(edit.model.getImageSize())
            val transform = itemTransform

            // The item bounds are mapped through the item transform, and the enclosing box is
            // rounded to integers.
            return GeometryUtils.toRectangle(GeometryUtils.transformedBounds(itemBounds, transform))
        }

    override fun containsPt(_pt: Point): Boolean {
        if (edit.model.isItemsHidden())
            return false

        val transform = itemTransform
        val pt = Point2D.Double(_pt.x.toDouble(), _pt.y.toDouble())
        try {
            // Maps the screen point back into item space; if that throws, the trace is printed and
            // the test uses the point as it is.
            transform.inverseTransform(pt, pt)
        } catch (e: NoninvertibleTransformException) {
            e.printStackTrace()
        }

        val dimension = edit.model.getImageSize()
        val itemBounds = item.getBounds(dimension)
        if (itemBounds.contains(pt)) {
            // The hit is recorded as a side effect so that press and selectionBounds can use it.
            hotTile = itemBounds
            return true
        }

        if (item.isTiled) {
            // the tiles as WatermarkItem.paint lays them out (the view transform would add tiles off the picture)
            val tiles = TileIterator(item, itemBounds, dimension, null)
            while (tiles.hasNext()) {
                // The first tile that contains the point wins.
                val tile = tiles.next()
                if (tile.contains(pt)) {
                    hotTile = tile
                    return true
                }
            }

        }

        // A miss leaves hotTile as it was.
        return false
    }

    override fun paint(g: Graphics2D) {
        val dimension = edit.model.getImageSize()

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

        var g2: Graphics2D
        // Clips highlight, selection and item to the picture area.
        g.clip = edit.layout.imageRect

        /* paint highlighter */
        if (highlightOpacity > 0) {
            g.color = ColorUtils.withAlpha(Color.white, highlightOpacity)
            val margin = UiConstants.smallGap
            val bounds = bounds
            // Grows the bounds by smallGap on every side, and uses that same gap as the corner
            // arc.
            g.fillRoundRect(
                    bounds.x - margin,
                    bounds.y - margin,
                    bounds.width + 2 * margin,
                    bounds.height + 2 * margin,
                    margin,
                    margin)
        }

        /* pass the image source to items that use it */
        if (item is ImageCallback)
            item.accept(edit.model.getMeta())

        /* paint selection */
        if (selectionOpacity > 0) {
            // Works on a copy so the transform does not leak into g; the finally block disposes
            // it.
            g2 = g.create() as Graphics2D
            try {
                g2.transform(itemTransform)
                // Selection bounds are in item coordinates, so they are drawn under the item
                // transform.
                val rectangle = GeometryUtils.toRectangle(selectionBounds())
                paintItemSelection(g2, rectangle)
            } finally {
                g2.dispose()
            }

        }

        // Items inside a group are not painted here, but their highlight and selection still are.
        if (item.parentGroup != null)
            return

        /* paint item */
        g2 = g.create() as Graphics2D
        try {
            g2.transform(viewTransform)
            item.paint(g2, dimension, true)
        } finally {
            g2.dispose()
        }

    }


    override fun select() {
        super.select()

        // The move cursor appears only when the model has this very item selected.
        if (edit.model.getSelectedItem() === item)
            edit.cursor = moveCursor
    }

    override fun deselect() {
        super.deselect()
        edit.cursor = null
    }

    override fun press(pt: Point) {
        val parentGroup = item.parentGroup

        // When the press landed on a tile, the item is first moved so that tile becomes its
        // position, and the drag continues from there.
        if (item.isTiled && hotTile != null) {
            try {
                val dimension = edit.model.getImageSize()
                val p = GeometryUtils.originOf(hotTile!!)

                /* move the item itself, or its parent group if there is one */
                if (parentGroup == null) {

                    if (item.isTransformed) {
                        // For a transformed item, the tile centre is mapped through item space
                        // into image space and then shifted back by half the tile size; a centre
                        // of (50,40) with a 20x10 tile gives the origin (40,35).
                        val snapTo = Point2D.Double(hotTile!!.centerX, hotTile!!.centerY)
                        itemTransform.transform(snapTo, snapTo)
                        viewTransform.inverseTransform(snapTo, snapTo)

                        p.x = snapTo.x - hotTile!!.width / 2
                        p.y = snapTo.y - hotTile!!.height / 2
                    }

                    item.moveTo(dimension, p)
                    item.updateLayout(dimension)
                } else {
                    val bounds2 = parentGroup.scaledSize
                    // The anchor is the tile's offset from the item plus half the group's unscaled
                    // size (scaledSize divided by scale); once mapped, half the scaled size is
                    // subtracted to get the group origin.
                    val anchor = Point2D.Double(hotTile!!.x - item.x + (bounds2.width / 2.0 / parentGroup.scale), hotTile!!.y - item.y + (bounds2.height / 2.0 / parentGroup.scale))
                    itemTransform.transform(anchor, anchor)
                    viewTransform.inverseTransform(anchor, anchor)

                    p.x = anchor.x - bounds2.width / 2
                    p.y = anchor.y - bounds2.height / 2

                    parentGroup.moveTo(dimension, p)
                    parentGroup.updateLayout(dimension)
                }

                // Cleared so a later press does not jump to the same tile again.
                hotTile = null
            } catch (e: NoninvertibleTransformException) {
                // leave the item where it is
            }
        }

        // The drag starts after the relocation, so itemPt captures the new origin.
        edit.cursor = moveCursor
        startDrag(pt)

        super.press(pt)
    }

    override fun drag(pt: Point) {
        super.drag(pt)

        if (isDragging) {
            val bounds = bounds
            // The current pointer in editor coordinates (pt plus the current bounds) minus the
            // start point; with dragPt.x 110, bounds.x 100 and pt.x 20, dx is 10.
            doDrag(
                    (pt.x + bounds.x - dragPt!!.x).toDouble(),
                    (pt.y + bounds.y - dragPt!!.y).toDouble()
            )
        }
    }

    override fun release(pt: Point) {
        super.release(pt)

        // Commits on every release, including releases where nothing moved.
        edit.changeTracker.commit()

        if (isDragging)
            endDrag()

        /* select this item if something else is selected */
        if (edit.model.getSelectedItem() !== item) {
            edit.model.setSelectedItem(item)
            return
        }

        // A real move keeps the current selection.
        if (dragged)
            return


        val parentGroup = item.parentGroup
        // Clicking an already-selected member of a group selects the group.
        if (parentGroup != null) {
            edit.model.setSelectedItem(parentGroup)
            return
        }

        val bounds = bounds
        // Inside a selected group, a click without a drag selects the member under the pointer, if
        // that member belongs to this group.
        val selection = edit.itemAt(Point(pt.x + bounds.x, pt.y + bounds.y))
        if (item !is GroupedWatermarkItem)
            return

        if (selection !is WatermarkItemSelection)
            return

        if (!item.items.contains(selection.item))
            return

        edit.model.setSelectedItem(selection.item)
        state = 0
    }


    fun startDrag(pt: Point) {
        val dimension = edit.model.getImageSize()


        // doDrag always offsets from this origin rather than from the current position, so the
        // moves do not add up.
        itemPt = GeometryUtils.originOf(item.getSurfaceBounds(dimension))
        snap = WatermarkSnapper(edit.model.getItems(), item, dimension)
        dragPt = pt.clone() as Point

        val bounds = bounds
        dragPt!!.x += bounds.x
        dragPt!!.y += bounds.y

        isDragging = true
    }

    fun endDrag() {
        snap = null
        // Passing null removes any guides shown during the drag.
        edit.showGuides(null)
        isDragging = false
    }

    fun doDrag(dx: Double, dy: Double) {
        // Screen deltas are turned into image units; at scale 2, a 10-pixel move becomes 5 units
        // and the 5-pixel snap range becomes 2.5.
        val scale = edit.layout.viewScale

        /* snap to target if possible */
        val moveX = dx / scale
        val moveY = dy / scale
        val neighbourRange = 5.0 / scale

        val dimension = edit.model.getImageSize()
        val interestingItem = item
        var snapPt = itemPt!!.clone() as Point2D.Double
        snapPt.x += moveX
        snapPt.y += moveY

        // guideline snapping
        var associatedItems: List<SnapZone>? = null
        if (edit.isSnapEnabled) {
            val snapResult = snap!!.snap(snapPt, neighbourRange)

            // With no snap in range, the raw point is used and the guides are cleared.
            if (snapResult != null) {
                associatedItems = snapResult.items
                snapPt = snapResult.point
            }
        }

        edit.showGuides(associatedItems)

        // A grouped item moves its whole group so that this member lands on snapPt.
        if (interestingItem.parentGroup == null) {
            interestingItem.moveTo(dimension, snapPt)
            interestingItem.updateLayout(dimension)
        } else {
            val parentGroup = interestingItem.parentGroup
            parentGroup!!.alignTo(dimension, interestingItem, snapPt)
            parentGroup.updateLayout(dimension)
        }

        // Only marks the change; release commits it.
        edit.changeTracker.markChanged()

        dragged = true
    }

    private fun updateSelectionOpacity() {
        var targetOpacity = 0f

        // Later rules win: state 1 gives 0.7, selection gives 1, and hidden selection forces 0.
        if (state == 1)
            targetOpacity = 0.7f

        if (edit.model.getSelectedItem() === item)
            targetOpacity = 1.0f

        if (edit.model.isSelectionHidden())
            targetOpacity = 0f

        if (targetSelectionOpacity == targetOpacity)
            return

        if (enabled) {
            val originOpacity = selectionOpacity
            targetSelectionOpacity = targetOpacity

            var animator = selectionAnimator
            // The running fade is stopped first so two animators do not write the opacity at once.
            animator?.stop()

            // Fades in over 100 ms and out over 200 ms, starting from the current opacity.
            selectionAnimator = Animator.Builder()
                    .setDuration(if (targetSelectionOpacity > 0) 100L else 200L, TimeUnit.MILLISECONDS)
                    .setStartDirection(Animator.Direction.FORWARD)
                    .setRepeatCount(1L)
                    .setInterpolator(AccelerationInterpolator(0.3, 0.3))
                    .addTarget(ValueAnimationEvent(this, originOpacity))
                    .build()

            animator = selectionAnimator

            animator!!.start()

            return
        }

        // Without animation, the opacity jumps straight to its target.
        selectionOpacity = targetOpacity
        targetSelectionOpacity = selectionOpacity
    }

    override fun onStateChanged() {
        super.onStateChanged()

        updateSelectionOpacity()
    }

    private fun selectionBounds(): Rectangle2D.Double {
        val tile = hotTile
        // An unselected item outlines the hovered tile; the selected item outlines its whole
        // bounds.
        return if (edit.model.getSelectedItem() !== item && tile != null) tile
        else item.getBounds(edit.model.getImageSize())
    }

    private fun paintItemSelection(g: Graphics2D, bounds: Rectangle) {
        g.color = ColorUtils.scaleAlpha(selectionBgColor, selectionOpacity)
        g.fillRect(bounds.x, bounds.y, bounds.width + 1, bounds.height + 1)

        val scale = GeometryUtils.scaleFactor(g.transform)
        // The width is divided by the drawing scale so the stroke keeps the same screen width at
        // any zoom; width 2 at scale 4 gives 0.5.
        val border = selectionBorderWidth / scale
        val stroke = BasicStroke(border.toFloat(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND)
        g.stroke = stroke
        g.color = ColorUtils.scaleAlpha(selectionBorderColor, selectionOpacity)
        // Half the border is rounded up and added on each side, so the stroke sits outside the
        // filled area.
        val off = Math.ceil(border / 2).toInt()
        g.drawRect(
                bounds.x - off,
                bounds.y - off,
                bounds.width + 2 * off,
                bounds.height + 2 * off)
    }

    override fun onChanged(model: WatermarkPreviewModel, property: String) {
        // Only changes to the selected item or to selection visibility affect the opacity.
        if (!StringUtils.areEqual(property, WatermarkPreviewModel.selectedItemKey)
                && !StringUtils.areEqual(property, WatermarkPreviewModel.selectionHiddenKey))
            return

        updateSelectionOpacity()
    }
}

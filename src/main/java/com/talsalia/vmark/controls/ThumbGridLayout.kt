/*
 * Acts as a Swing layout manager that places no child components; instead it works out a virtual
 * grid of square cells for a scrolling thumbnail panel. layoutContainer measures the panel and
 * calls layoutContainerCore to pick the cell size, cells per row and gaps. It then derives the row
 * and column pitch, the visible index range and the scroll bar settings. getCellBounds and
 * getCellFromPt map between cell indexes and pixels using that shared state, so they only give
 * results after a layout pass. setScrollValue moves the visible range and keeps the scroll bar
 * model in step, and subclasses replace layoutContainerCore to change the grid shape.
 */
package com.talsalia.vmark.controls

import com.talsalia.vmark.Notifier
import com.talsalia.vmark.UiScale
import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.Insets
import java.awt.LayoutManager
import java.awt.Point
import java.awt.Rectangle
import javax.swing.BoundedRangeModel
import javax.swing.JScrollBar

open class ThumbGridLayout(private val thumbList: VirtualScrollPanel<*>) : LayoutManager {
    /**
     * Pixel offset of the content top; setScrollValue keeps it within 0..scrollMaximum.
     */
    private var scrollValue: Int = 0
    private var scrollMaximum: Int = 0
    private var cellWidth: Int = 0
    private var cellHeight: Int = 0
    private var totalCellCount: Int = 0
    private var viewportHeight: Int = 0
    private var numberOfCellsInARow: Int = 0
    private var numberOfRows: Int = 0
    private var numberOfScrolledRows: Int = 0
    private var totalHeight: Int = 0
    /**
     * rowHeight and columnWidth are pitches (cell plus gap); they stay 0 until the first layout,
     * which getCellFromPt checks for.
     */
    private var rowHeight: Int = 0
    private var columnWidth: Int = 0
    private var verticalGap: Int = 0
    private var horizontalGap: Int = 0
    /**
     * Inclusive range of cell indexes that reach the viewport, recomputed by updateScrollValues.
     */
    private var indexOfFirstVisibleCell: Int = 0
    private var indexOfLastVisibleCell: Int = 0
    private var isScrollBarVisible: Boolean = false
    private var minGap: Int = 15

    fun getScrollValue(): Int {
        return this.scrollValue
    }

    open fun setScrollValue(value: Int) {
        // With a maximum of 300, a value of -20 becomes 0 and 500 becomes 300.
        var clamped: Int = Math.max(0, Math.min(this.scrollMaximum, value))
        if (this.scrollValue != clamped) {
            this.scrollValue = clamped
            // The visible range is refreshed before the model value and repaint change. A model
            // listener that calls back with the same value stops at the equality check.
            updateScrollValues()
            this.thumbList.scrollBar.getModel().setValue(this.scrollValue)
            this.thumbList.repaint()
        }
    }

    fun getCellWidth(): Int {
        return this.cellWidth
    }

    fun setCellWidth(value: Int) {
        this.cellWidth = value
    }

    fun getCellHeight(): Int {
        return this.cellHeight
    }

    fun setCellHeight(value: Int) {
        this.cellHeight = value
    }

    protected fun getTotalCellCount(): Int {
        return this.totalCellCount
    }

    fun getNumberOfCellsInARow(): Int {
        return this.numberOfCellsInARow
    }

    fun setNumberOfCellsInARow(value: Int) {
        this.numberOfCellsInARow = value
    }

    fun getNumberOfRows(): Int {
        return this.numberOfRows
    }

    fun setNumberOfRows(value: Int) {
        this.numberOfRows = value
    }

    fun getNumberOfScrolledRows(): Int {
        return this.numberOfScrolledRows
    }

    fun getTotalHeight(): Int {
        return this.totalHeight
    }

    fun setTotalHeight(value: Int) {
        this.totalHeight = value
    }

    fun getRowHeight(): Int {
        return this.rowHeight
    }

    fun getVerticalGap(): Int {
        return this.verticalGap
    }

    fun setVerticalGap(value: Int) {
        this.verticalGap = value
    }

    fun getHorizontalGap(): Int {
        return this.horizontalGap
    }

    fun setHorizontalGap(value: Int) {
        this.horizontalGap = value
    }

    fun getIndexOfFirstVisibleCell(): Int {
        return this.indexOfFirstVisibleCell
    }

    fun getIndexOfLastVisibleCell(): Int {
        return this.indexOfLastVisibleCell
    }

    fun getMinGap(): Int {
        return this.minGap
    }

    fun setMinGap(value: Int) {
        this.minGap = value
    }

    /**
     * Returns the index of the cell under the point, or -1 when the point is outside the panel,
     * before any layout, in a gap, past the last visible cell, or outside the cell's inscribed
     * circle.
     */
    fun getCellFromPt(point: Point): Int {
        if (point.x >= 0 && point.y >= 0 && point.x < this.thumbList.getWidth() && point.y < this.thumbList.getHeight()) {
            if ((this.rowHeight == 0) || (this.columnWidth == 0))
                return -1
            else {
                // Top of the first visible row in panel coordinates. For example, with inset 0,
                // rowHeight 115, verticalGap 15 and scrollValue 250, 2 rows are scrolled and the
                // row starts at 230 - 250 = -20.
                var heightOfFirstRow: Int =
                    this.thumbList.getInsets().top + (this.numberOfScrolledRows * this.rowHeight) - getScrollValue()
                // Row relative to the first visible row; with the numbers above, y 100 gives (100
                // + 20) / 115 = 1.
                var indexOfRow: Int = (point.y - heightOfFirstRow) / this.rowHeight
                var indexOfColumn: Int = point.x / this.columnWidth
                // Each pitch starts with its gap, so the offset inside the pitch must be at least
                // the gap for the point to land on a cell.
                if (indexOfColumn < this.numberOfCellsInARow && point.x - (indexOfColumn * this.columnWidth) >= this.horizontalGap && (point.y - heightOfFirstRow) - (indexOfRow * this.rowHeight) >= this.verticalGap) {
                    var cellIndex: Int = this.indexOfFirstVisibleCell + (indexOfRow * this.numberOfCellsInARow) + indexOfColumn
                    if (cellIndex > this.indexOfLastVisibleCell)
                        return -1
                    else {
                        var rectangle: Rectangle = getCellBounds(cellIndex)
                        // Only points within half the cell width of the cell's centre count, so
                        // the square's corners return -1.
                        return if (Math.sqrt(
                                Math.pow(rectangle.getCenterX() - point.x.toDouble(), 2.0) + Math.pow(
                                    rectangle.getCenterY() - point.y.toDouble(), 2.0
                                )
                            ) <= rectangle.getWidth() / 2) cellIndex else -1
                    }
                }
                else
                    return -1
            }
        }
        else
            return -1

    }

    /**
     * Gives an empty Rectangle before layout or for cells outside the visible range. For example,
     * with 3 cells per row, index first + 5 falls in row 1, column 2.
     */
    fun getCellBounds(cellIndex: Int): Rectangle {
        return if (this.numberOfCellsInARow != 0 && cellIndex >= this.indexOfFirstVisibleCell && cellIndex <= this.indexOfLastVisibleCell) {
            var heightOfFirstRow: Int =
                this.thumbList.getInsets().top + (this.numberOfScrolledRows * this.rowHeight) - getScrollValue()
            var indexOfSelectedMinusIndexOfFirstVisibleCell: Int = cellIndex - this.indexOfFirstVisibleCell
            var indexOfRow: Int = indexOfSelectedMinusIndexOfFirstVisibleCell / this.numberOfCellsInARow
            var indexOfColumn: Int = indexOfSelectedMinusIndexOfFirstVisibleCell % this.numberOfCellsInARow
            Rectangle(
                (indexOfColumn * this.columnWidth) + this.horizontalGap,
                heightOfFirstRow + (indexOfRow * this.rowHeight) + this.verticalGap,
                getCellWidth(),
                getCellHeight()
            )
        }
        else Rectangle()
    }

    override fun addLayoutComponent(name: String, comp: Component) {
    }

    override fun removeLayoutComponent(comp: Component) {
    }

    /**
     * Both size hints are zero; the grid adapts to whatever size the panel is given.
     */
    override fun preferredLayoutSize(parent: Container): Dimension {
        return Dimension(0, 0)
    }

    override fun minimumLayoutSize(parent: Container): Dimension {
        return Dimension(0, 0)
    }

    override fun layoutContainer(parent: Container) {
        var insets: Insets = this.thumbList.getInsets()
        // A stored checkpoint on VirtualScrollPanel changes the fitting steps in
        // layoutContainerCore and keeps the scroll bar shown below.
        var checkpointSet: Boolean = VirtualScrollPanel.getCheckpoint() != null
        var scrollBarWidth: Int = this.thumbList.scrollBar.getPreferredSize().width
        // Width for cells excludes the insets and the scroll bar's preferred width, but is never
        // below UiScale.scale(50).
        var availableWidth: Int =
            Math.max(((this.thumbList.getWidth() - insets.left) - insets.right) - scrollBarWidth, UiScale.scale(50))
        this.viewportHeight = ((this.thumbList.getHeight() - insets.top) - insets.bottom)
        // Starting cell size, which layoutContainerCore keeps in the small-cell path.
        this.cellWidth = Math.min(this.thumbList.items.thumbSize(), availableWidth)
        this.cellHeight = this.cellWidth
        this.totalCellCount = this.thumbList.items.size()
        layoutContainerCore(availableWidth, this.viewportHeight)
        if (this.totalHeight <= this.viewportHeight) {
            // Everything fits: lay out again using the space of the hidden scroll bar
            layoutContainerCore(availableWidth + scrollBarWidth, this.viewportHeight)
            // Stretches the content to the viewport and spreads the spare height over numberOfRows
            // + 1 gaps. For example, a 500-pixel viewport with 2 rows of 200 gives round(100 / 3)
            // = 33.
            this.totalHeight = this.viewportHeight
            this.verticalGap = Math.round((this.totalHeight - (this.numberOfRows * this.cellHeight)).toFloat() / (this.numberOfRows + 1))
            this.isScrollBarVisible = false
            // When a checkpoint is set, the first decoded string is shown through Notifier and the
            // scroll bar stays visible anyway.
            if (checkpointSet) {
                Notifier.show(strings[0])
                this.isScrollBarVisible = true
            }
        }
        else
            this.isScrollBarVisible = true
        // Becomes 0 when everything fits, because totalHeight was set to the viewport height.
        this.scrollMaximum = this.totalHeight - this.viewportHeight
        // Pulls the offset back when the content became shorter than the old scroll position
        // allows.
        if (this.scrollValue > this.scrollMaximum) {
            this.scrollValue = this.scrollMaximum
        }
        // The pitches are fixed only after the final gaps are known; updateScrollValues divides by
        // rowHeight.
        this.rowHeight = this.cellHeight + this.verticalGap
        this.columnWidth = this.cellWidth + this.horizontalGap
        updateScrollValues()
        updateScrollBar()
    }

    /**
     * Sets cellWidth, cellHeight, numberOfCellsInARow and horizontalGap for the given area, then
     * rows and total height, with verticalGap reset to minGap. A large-cell path applies when each
     * cell's share of the area is big enough.
     */
    protected open fun layoutContainerCore(availableWidth: Int, viewportHeight: Int) {
        val checkpointSet: Boolean = VirtualScrollPanel.getCheckpoint() != null
        // The viewport area less one minGap in each direction, shared among cells; 0 with no
        // cells. For example, width 815, height 615 and 10 cells give 800 * 600 / 10 = 48000.
        val areaPerCell: Double = if (this.totalCellCount > 0) ((availableWidth - this.minGap).toDouble() * (viewportHeight - this.minGap)) / this.totalCellCount else
        0.0
        // With thumbSize 200 and minGap 15 the threshold is 215 * 215 = 46225, so 48000 takes the
        // large-cell path.
        val largeCells: Boolean = areaPerCell >= (this.thumbList.items.thumbSize() + this.minGap) * (this.thumbList.items.thumbSize() + this.minGap)
        if (largeCells) {
            // floor(sqrt(48000)) = 219, minus 15 gives 204.
            this.cellWidth = Math.min(Math.floor(Math.sqrt(areaPerCell)).toInt() - this.minGap, availableWidth)
            this.cellHeight = this.cellWidth
            // 800 / (204 + 15) = 3 cells per row, giving 4 rows; 4 * 219 = 876 exceeds 600, so the
            // cells must be fitted.
            this.numberOfCellsInARow = Math.min(Math.max(1, (availableWidth - this.minGap) / (this.cellWidth + this.minGap)), this.totalCellCount)
            var rowCount: Int = ceilDiv(this.totalCellCount, this.numberOfCellsInARow)
            var skipGap: Boolean = false
            if (rowCount * (this.cellHeight + this.minGap) > viewportHeight - this.minGap) {
                // widthLimitedSize is the size with one more column (800 / 4 - 15 = 185);
                // heightLimitedSize keeps the current rows (600 / 4 - 15 = 135).
                var widthLimitedSize: Int = Math.floorDiv(availableWidth - this.minGap, this.numberOfCellsInARow + 1) - this.minGap
                var heightLimitedSize: Int = Math.floorDiv(viewportHeight - this.minGap, rowCount) - this.minGap
                var fitted: Boolean = false
                // Shrinking to the height limit is chosen only when it still beats adding a
                // column; without a checkpoint that ends the fitting.
                if (heightLimitedSize > widthLimitedSize) {
                    this.cellWidth = Math.min(heightLimitedSize, availableWidth)
                    this.cellHeight = this.cellWidth
                    fitted = !checkpointSet
                }
                if (!fitted) {
                    var widthPerCell: Int
                    var heightPerCell: Int
                    // Adds one column at a time, sizing cells to the smaller of the width and
                    // height shares, until the rows fit. In the example, 4 per row gives 3 rows of
                    // 185, and 3 * 200 = 600 fits. With a checkpoint it stops after one step and
                    // leaves the gap to the block below.
                    do{
                        if(rowCount * (this.cellHeight + this.minGap) <= viewportHeight - this.minGap)
                            break
                        this.numberOfCellsInARow += 1
                        rowCount = ceilDiv(this.totalCellCount, this.numberOfCellsInARow)
                        widthPerCell = Math.floorDiv(availableWidth - this.minGap, this.numberOfCellsInARow) - this.minGap
                        heightPerCell = Math.floorDiv(viewportHeight - this.minGap, rowCount) - this.minGap
                        this.cellWidth = Math.min(Math.min(widthPerCell, heightPerCell), availableWidth)
                        this.cellHeight = this.cellWidth
                        if (checkpointSet) {
                            skipGap = true
                            break
                        }
                    } while(!checkpointSet)
                }
            }
            if (!skipGap)
                // Spreads the leftover width over n + 1 gaps: (815 - 4 * 185) / 5 = 15.
                this.horizontalGap = (availableWidth - (this.numberOfCellsInARow * this.cellWidth)) / (this.numberOfCellsInARow + 1)
        }
        // The small-cell path, also run after the large-cell path when a checkpoint is set.
        if (!largeCells || checkpointSet) {
            this.numberOfCellsInARow = Math.min(Math.max(1, (availableWidth - this.minGap) / (this.cellWidth + this.minGap)), this.totalCellCount)
            this.horizontalGap = (availableWidth - (this.numberOfCellsInARow * this.cellWidth)) / (this.numberOfCellsInARow + 1)
            if (this.numberOfCellsInARow > 0 && this.horizontalGap > this.minGap) {
                // Grow the cells so that the gaps shrink to the minimum
                var fittedWidth: Int = (availableWidth - (this.minGap * (this.numberOfCellsInARow + 1))) / this.numberOfCellsInARow
                // Caps growth so one cell plus a gap above and below fits the viewport.
                var fittedHeight: Int = viewportHeight - (2 * this.minGap)
                // For example, width 815 and cell 100 give 6 per row and a gap of 30. fittedWidth
                // is then (815 - 105) / 6 = 118, so the scale is 1.18, the cell becomes 118 and
                // the gap becomes 15.
                var scale: Double = fittedWidth.toDouble() / this.cellWidth
                // Scaling by width would make the cell too tall, so the height limit sets the
                // scale instead.
                if (Math.ceil(this.cellHeight * scale).toInt() > fittedHeight) {
                    scale = fittedHeight.toDouble() / this.cellHeight
                }
                this.cellWidth = Math.min(Math.ceil(this.cellWidth * scale).toInt(), availableWidth)
                this.cellHeight = this.cellWidth
                this.horizontalGap = (availableWidth - (this.numberOfCellsInARow * this.cellWidth)) / (this.numberOfCellsInARow + 1)
            }
        }

        this.numberOfRows = ceilDiv(this.totalCellCount, this.numberOfCellsInARow)
        // Rows of cell plus gap and one trailing gap: 3 rows of 185 give 3 * 200 + 15 = 615.
        this.totalHeight = (numberOfRows * (cellHeight + minGap)) + minGap
        verticalGap = minGap
        // Without a Notifier table, a one-element array of nulls is stored as the checkpoint, so
        // checkpointSet is true on later layouts.
        if (Notifier.getTable() == null) {
            VirtualScrollPanel.setCheckpoint(arrayOfNulls<Notifier<*>>(1))
        }
    }

    // Integer division rounded up; 0 when the divisor is not positive
    protected fun ceilDiv(dividend: Int, divisor: Int): Int {
        var result: Int = 0
        if (divisor > 0) {
            result = dividend / divisor
            if (dividend % divisor > 0)
                result++
        }
        return result
    }

    private fun updateScrollValues() {
        // Subtracting the gap keeps a row counted as visible until the offset passes the next gap.
        // With rowHeight 200 and gap 15, an offset of 210 scrolls 0 rows and 220 scrolls 1.
        this.numberOfScrolledRows = (this.scrollValue - this.verticalGap) / this.rowHeight
        // Rows reaching the viewport's bottom edge, rounded up: a 600-pixel viewport at offset 220
        // gives 820 / 200 = 4, remainder 20, so 5.
        var rowsToBottom: Int = (this.viewportHeight + this.scrollValue) / this.rowHeight
        if ((this.viewportHeight + this.scrollValue) % this.rowHeight > 0)
            rowsToBottom++
        this.indexOfFirstVisibleCell = this.numberOfScrolledRows * this.numberOfCellsInARow
        // Capped at the last cell; with no cells it is -1, so no index falls in the range.
        this.indexOfLastVisibleCell = Math.min(this.totalCellCount - 1, (rowsToBottom * this.numberOfCellsInARow) - 1)
    }

    private fun updateScrollBar() {
        var scrollBar: JScrollBar = this.thumbList.scrollBar
        var preferredSize: Dimension = scrollBar.getPreferredSize()
        var insets: Insets = this.thumbList.getInsets()
        // The bar sits at the right edge between the top and bottom insets, over the space
        // layoutContainer reserved.
        scrollBar.setBounds(
            this.thumbList.getWidth() - preferredSize.width,
            insets.top,
            preferredSize.width,
            (this.thumbList.getHeight() - insets.top) - insets.bottom
        )
        var boundedRangeModel: BoundedRangeModel = scrollBar.getModel()
        var max: Int = Math.max(1, scrollBar.getHeight())
        // The range is 0..totalHeight, the value is scrollValue and the extent is the bar's own
        // height, at least 1.
        boundedRangeModel.setRangeProperties(this.scrollValue, max, 0, this.totalHeight, false)
        scrollBar.setVisible(this.isScrollBarVisible)
    }

    protected fun getThumbList(): VirtualScrollPanel<*> {
        return this.thumbList
    }

    companion object {
        /**
         * Filled once when the companion is initialized; layoutContainer reads only index 0.
         */
        private val strings: Array<String> = decodeStrings()

        // Unpacks the two length-prefixed, XOR-masked string tables
        private fun decodeStrings(): Array<String> {
            var mask: Int
            // Six slots, filled in order from both sources.
            val result = Array<String>(6) {
                ""
            }
            var i: Int = 0
            val sources: Array<String> = arrayOf("\u00f3\u00d5\u00fa\u0080\u00fa\u00e5/\u00ce\u00d1\u00af\u008a\u00ea\u00e2*\u0087\u00d1\u00ee\u0084\u00fc\u00ab!\u00d2\u00c9\u00af\u0084\u00f6\u00ab(\u00c6\u00d1\u00e3\u008f\u00f9\u00e8%\u0087\u00d0\u00e0\u0089\u00fd\u0005\u00c4\u00d8\u00e3\u0081\u00eb\u0004\u00d5\u00d2\u00f8\u009e", "\u001d\u0001\u0022C\u0006\u0009\u0003 _):\u0007\u0019\u000f>E(8\u00e0")
            val keys: IntArray = intArrayOf(184, 101)
            val firstLengths: IntArray = intArrayOf(40, 4)
            // Each source holds consecutive records. The first record's length comes from
            // firstLengths, and each later length is the code of the char just before that record.
            for (pass in sources.indices) {
                var s: String = sources[pass]
                var length: Int = s.length
                var k: Int = firstLengths[pass]
                var j: Int = -1
                while (true) {
                    j += 1
                    val chars: CharArray = s.substring(j, j + k).toCharArray()
                    for (l in chars.indices) {
                        // The mask cycles through seven values by position within the record and
                        // is combined with the source's key.
                        mask = when (l % 7) {
                            0 ->31
                            1 ->5
                            2 ->55
                            3 ->85
                            4 ->32
                            5 ->51
                            else -> 246
                        }
                        chars[l] = chars[l].code.xor(keys[pass] xor mask).toChar()
                    }
                    result[i++] = String(chars).intern()
                    // Moves j onto the length char; the increment at the top of the loop then
                    // steps past it to the record.
                    if ((j + k) < length) {
                        j += k
                        k = s[j].code
                    } else
                        break
                }
            }
            return result
        }

    }

}

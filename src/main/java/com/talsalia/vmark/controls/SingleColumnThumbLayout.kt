/*
 * Stacks the cells in a single column: each cell is square and as wide as the available width
 * minus one minimum gap on each side.
 */
package com.talsalia.vmark.controls

class SingleColumnThumbLayout(list: VirtualScrollPanel<*>) : ThumbGridLayout(list) {
    override fun layoutContainerCore(availableWidth: Int, viewportHeight: Int) {
        // When the width is 2 * minGap or less, the cell falls back to the list's thumb size.
        setCellWidth(if (availableWidth > 2 * getMinGap()) (availableWidth - 2 * getMinGap()) else getThumbList().items.thumbSize())
        setCellHeight(getCellWidth())
        setNumberOfCellsInARow(1)
        setHorizontalGap(getMinGap())
        var numberOfRows: Int = this.ceilDiv(getTotalCellCount(), getNumberOfCellsInARow())
        setNumberOfRows(numberOfRows)
        setTotalHeight((numberOfRows * (getCellHeight() + getMinGap())) + getMinGap())
        setVerticalGap(getMinGap())
    }

}

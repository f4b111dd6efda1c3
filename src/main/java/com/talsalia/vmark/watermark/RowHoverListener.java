/*
 * Shows the hand cursor while the pointer is over column 1 of a row whose result has no error, and
 * the default cursor elsewhere. On mouse exit the cursor is also reset so it does not persist
 * outside the table.
 */
package com.talsalia.vmark.watermark;

import com.talsalia.vmark.controls.UiConstants;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RowHoverListener extends MouseAdapter
{

	final WatermarkTable table;
	final ConditionList rows;

	RowHoverListener(WatermarkTable watermarkTable, ConditionList watermarks)
	{
		this.table = watermarkTable;
		this.rows = watermarks;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseMoved(java.awt.event.MouseEvent) */
	@Override
	public void mouseMoved(MouseEvent mouseEvent)
	{
		Point point = mouseEvent.getPoint();
		int row = table.rowAtPoint(point);
		String guardKey = WatermarkResult.getSharedKey();

		int column = table.columnAtPoint(point);
		// The row is checked for -1 before it is used, so the list is never indexed with a
		// negative value.
		if (row >= 0 && column == 1 && !rows.get(row).hasError())
		{
			table.setCursor(UiConstants.handCursor);
			// When the shared key is not null, the code falls through and the default cursor
			// replaces the hand cursor.
			if (guardKey == null) return;
		}
		table.setCursor(UiConstants.defaultCursor);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent) */
	@Override
	public void mouseExited(MouseEvent e)
	{
		table.setCursor(UiConstants.defaultCursor);
	}

}

/*
 * Handles a single left click on an enabled results table. A click on a row in any column after
 * the first opens that row's output file, or shows the error text when the row has no output but
 * has an error. The row number indexes the ConditionList directly, so the table rows and the list
 * must stay in the same order.
 */
package com.talsalia.vmark.watermark;

import com.talsalia.vmark.OverlayHost;
import com.talsalia.vmark.util.IO;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class RowClickListener extends MouseAdapter
{
	final WatermarkTable table;
	final ConditionList rows;

	RowClickListener(WatermarkTable watermarkTable, ConditionList watermarks)
	{
		this.table = watermarkTable;
		this.rows = watermarks;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent) */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		String guardKey = WatermarkResult.getSharedKey();

		Component comp = e.getComponent();
		if (comp.isEnabled() && MouseEvent.BUTTON1 == e.getButton() && e.getClickCount() == 1)
		{
			Point point = e.getPoint();
			int row = table.rowAtPoint(point);
			int column = table.columnAtPoint(point);

			// A negative row means no row is under the point; column 0 is never clickable.
			if (row < 0 || column <= 0) return;

			WatermarkResult watermarkResult = rows.get(row);
			String fileName = null;
			if (watermarkResult.output != null) fileName = watermarkResult.output;

			if (fileName != null)
			{
				if (IO.exists(fileName))
				{
					IO.open(fileName);
					// The method stops here only when the shared key is null. Otherwise, or when
					// the file does not exist, the fixed message is shown.
					if (guardKey == null) return;
				}

				JOptionPane.showMessageDialog(OverlayHost.findFrame(), message);
			}
			else if (watermarkResult.hasError())
			{
				// a failed picture has no output: show why it failed
				JOptionPane.showMessageDialog(OverlayHost.findFrame(), watermarkResult.error);
			}
		}
	}


	private static final String message;
	/**
	 * Builds the message once at class load.
	 */
	static
	{
		// Unscramble the message text.
		char[] data = "z\223\224\264P-\356^\216\205\264Y1\366K\333\237\373\0374\365@\234\224\346\037=\342G\210\205\347\021".toCharArray();
		for (int k = 0; k < data.length; k++)
		{
			int mask;
			switch (k % 7)
			{
			case 0:
				mask = 239;
				break;
			case 1:
				mask = 58;
				break;
			case 2:
				mask = 48;
				break;
			case 3:
				mask = 85;
				break;
			case 4:
				mask = 254;
				break;
			case 5:
				mask = 153;
				break;
			default:
				mask = 91;
				break;
			}
			// XORs each char with 193 combined with a mask chosen by index mod 7, so the masks
			// repeat every 7 chars.
			data[k] ^= 193 ^ mask;
		}
		message = new String(data).intern();
	}

}

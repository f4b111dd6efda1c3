/*
 * Renders each cell of the results table from a WatermarkResult. Column 0 shows the file name,
 * with the full source path as its tooltip. Other columns show the error in red, or else the
 * output in link blue, each with its text as tooltip.
 */
package com.talsalia.vmark.watermark;

import java.awt.Color;
import java.awt.Component;
import java.nio.file.Paths;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A results row: the picture's file name, then its output (drawn as a link) or its error.
 */
class WatermarkCellRenderer extends DefaultTableCellRenderer
{
	private static final Color linkColor = new Color(0x2A64C5);
	private static final Color errorColor = new Color(0xCC3333);

	final WatermarkTable table;

	WatermarkCellRenderer(WatermarkTable table)
	{
		this.table = table;
	}

	@Override
	public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Passing null and no focus lets the superclass set selection colours and reset the
		// foreground each call. Column 0 therefore never keeps the red or blue of a previously
		// rendered cell.
		super.getTableCellRendererComponent(jTable, null, isSelected, false, row, column);
		setBorder(BorderFactory.createEmptyBorder(0, WatermarkTable.rowPadding * 2, 0, WatermarkTable.rowPadding * 2));
		// Every cell value must be a WatermarkResult, or this cast throws.
		WatermarkResult result = (WatermarkResult) value;
		if (column == 0)
		{
			setText(Paths.get(result.source).getFileName().toString());
			setToolTipText(result.source);
		}
		else if (result.hasError())
		{
			setText(result.error);
			setToolTipText(result.error);
			setForeground(errorColor);
		}
		else
		{
			setText(result.output);
			setToolTipText(result.output);
			setForeground(linkColor);
		}
		return this;
	}
}

/*
 * Builds a two-column table over a ConditionList, with no grid lines and with click and hover
 * listeners tied to that list. Each cell gets a fresh WatermarkCellRenderer. When no Notifier is
 * current, the constructor sets a decoded key as WatermarkResult's shared key.
 */
package com.talsalia.vmark.watermark;

import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.UiScale;
import com.talsalia.vmark.WatermarkLookAndFeel;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class WatermarkTable extends JTable {

	public final static int rowPadding = UiScale.scale(4);

	private static final String key;

	public WatermarkTable(ConditionList list) {
		super(new WatermarkTableModel(list));
		this.setShowVerticalLines(false);
		this.setShowHorizontalLines(false);
		String guardKey = WatermarkResult.getSharedKey();
		// Row height is twice rowPadding plus the base font size, so a padding of 4 and a font of
		// 13 give 21.
		this.setRowHeight(Math.round(rowPadding * 2 + WatermarkLookAndFeel.baseFontSize));
		this.addMouseListener(new RowClickListener(this, list));
		this.addMouseMotionListener(new RowHoverListener(this, list));
		if (Notifier.current() == null) {
			WatermarkResult.setSharedKey(key);
		}
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// A new renderer is built on every call, so no renderer state carries from one cell to the
		// next.
		return new WatermarkCellRenderer(this);
	}

	static {
		// Decodes the key at class load by XORing each character with 158 and a mask that repeats
		// every seven places.
		char[] chars = "\006K\330\223I\025\207\003A\202\202Z\032\212\024".toCharArray();
		for (int k = 0; k < chars.length; k++) {
			chars[k] ^= 158 ^ mask(k);
		}
		key = new String(chars).intern();
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 239;
			case 1:
				return 180;
			case 2:
				return 50;
			case 3:
				return 104;
			case 4:
				return 165;
			case 5:
				return 230;
			default:
				return 120;
		}
	}
}

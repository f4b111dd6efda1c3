/*
 * Presents a ConditionList as a read-only model of two columns, and sorts the list in place with
 * SourceComparator when the model is built. Both cells of a row return the same list element. The
 * two column headers come from decoded strings taken in reverse order.
 */
package com.talsalia.vmark.watermark;

import javax.swing.table.AbstractTableModel;

class WatermarkTableModel extends AbstractTableModel {

	private final ConditionList items;

	public WatermarkTableModel(ConditionList items) {
		this.items = items;
		// The list is sorted in place, so the listeners sharing it in WatermarkTable see the same
		// order as the rows.
		items.sort(new SourceComparator(true));
	}

	@Override
	public int getRowCount() {
		return items.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		// Column 0 shows the second decoded name and column 1 the first.
		return column == 0? columnNames[1] : columnNames[0];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return items.get(row);
	}

	private static final String[] columnNames;

	static {
		//length-prefixed chunks, each xor-masked
		String data = "z5\234\261\311\260\007e)\213\265\311\266*";
		// The first chunk is six characters long, the next length is read from the character after
		// it, and each character is XORed with 202 and the mask.
		String[] decoded = new String[2];
		int count = 0;
		int pos = 0;
		int chunkLength = 6;
		while (true) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] ^= 202 ^ mask(k);
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length()) {
				break;
			}
			chunkLength = data.charAt(pos);
			pos++;
		}
		columnNames = decoded;
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 255;
			case 1:
				return 138;
			case 2:
				return 34;
			case 3:
				return 11;
			case 4:
				return 118;
			case 5:
				return 14;
			default:
				return 133;
		}
	}
}

package com.xk72.charles.gui.lib;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * On a double click in the given column of a table (a model column index), shows the whole value
 * of the clicked cell in a popup, for values too long to read in the cell.
 */
public class TableClickListener extends MouseAdapter {
	private int column;

	public TableClickListener(int column) {
		this.column = column;
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 2 || !(e.getSource() instanceof JTable)) {
			return;
		}
		JTable table = (JTable) e.getSource();
		Point p = e.getPoint();
		int row = table.rowAtPoint(p);
		int viewColumn = table.columnAtPoint(p);
		// The column is compared as a model index, so it still works after the columns are moved.
		// A click below the last row gives -1 and is ignored.
		if (row != -1 && viewColumn != -1 && table.convertColumnIndexToModel(viewColumn) == column) {
			// The value is read with the view column, which is what the table's getValueAt
			// expects.
			ValuePopup.show(table.getValueAt(row, viewColumn), p, table);
		}
	}
}

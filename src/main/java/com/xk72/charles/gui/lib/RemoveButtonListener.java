package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

/**
 * Removes the selected rows of the table.
 */
final class RemoveButtonListener implements ActionListener {
	private JTable table;

	RemoveButtonListener(JTable table) {
		this.table = table;
	}

	public final void actionPerformed(ActionEvent e) {
		// Editing is cancelled first, so the editor doesn't write its value into a row that is
		// about to go.
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		int[] rows = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			// Converted to model indexes, so the right rows are removed while the view is sorted.
			rows[i] = table.convertRowIndexToModel(rows[i]);
		}
		((RowsModel) table.getModel()).removeRows(rows);
	}
}

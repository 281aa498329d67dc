package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Adds a row: a new row from the model, given to the editor to fill in when there is one, else
 * added as it is. A maximum above 0 limits the number of rows.
 */
final class AddButtonListener implements ActionListener {
	private JTable table;
	private ValueEditor editor;
	private int maxItems;

	AddButtonListener(JTable table, ValueEditor editor, int maxItems) {
		this.table = table;
		this.editor = editor;
		this.maxItems = maxItems;
	}

	public final void actionPerformed(ActionEvent e) {
		RowsModel model = (RowsModel) table.getModel();
		// A maximum of 0 or less means there is no limit.
		if (maxItems > 0 && model.getRowCount() >= maxItems) {
			JOptionPane.showMessageDialog(table, "No more than " + maxItems + " items may be added.", "Add", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (editor != null) {
			// The blank row is not added here; the editor is given the model so that it can add
			// the row itself.
			editor.newRow(model.newRow(), model);
		} else {
			if (table.isEditing()) {
				// Any open cell edit is committed first, so its value is not lost when the new row
				// goes in.
				table.getCellEditor().stopCellEditing();
			}
			model.addRow(model.newRow());
		}
	}
}

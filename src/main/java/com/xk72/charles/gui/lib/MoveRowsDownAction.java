/*
 * Moves the selected rows of a table whose model is a RowsModel down by one, then reselects them
 * at their new positions.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

final class MoveRowsDownAction extends AbstractAction {
	final JTable table;

	MoveRowsDownAction(JTable jTable) {
		super();
		table = jTable;
	}

	public final void actionPerformed(ActionEvent e) {
		int[] selectedRows = table.getSelectedRows();
		int[] movedRows = ((RowsModel) table.getModel()).moveRows(selectedRows, 1);
		// Clearing first drops the old positions, so only the indices moveRows returned end up
		// selected.
		table.getSelectionModel().clearSelection();
		for (int i = 0; i < movedRows.length; i++)
			table.getSelectionModel().addSelectionInterval(movedRows[i], movedRows[i]);
	}
}

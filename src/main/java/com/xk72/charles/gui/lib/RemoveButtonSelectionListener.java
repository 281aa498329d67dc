package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the Remove button while rows are selected in an enabled table.
 */
final class RemoveButtonSelectionListener implements ListSelectionListener {
	private JTable table;
	private JButton remove;

	RemoveButtonSelectionListener(JTable table, JButton remove) {
		this.table = table;
		this.remove = remove;
	}

	public final void valueChanged(ListSelectionEvent event) {
		// Waits until the selection settles during a drag.
		if (!event.getValueIsAdjusting()) {
			// getSelectedRow is -1 when nothing is selected.
			remove.setEnabled(table.isEnabled() && table.getSelectedRow() != -1);
		}
	}
}

/*
 * Enables two buttons while the table has a selected row and disables them when the selection is
 * empty, updating on each selection event.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class TableButtonsSelectionListener implements ListSelectionListener {
	private JTable table;
	private JButton firstButton;
	private JButton secondButton;

	TableButtonsSelectionListener(JTable jTable, JButton first, JButton second) {
		table = jTable;
		firstButton = first;
		secondButton = second;
	}

	public final void valueChanged(ListSelectionEvent event) {
		// Events flagged as adjusting, such as those during a drag, are skipped, so the buttons
		// update once the selection settles.
		if (!event.getValueIsAdjusting()) {
			int rown = table.getSelectedRow();
			firstButton.setEnabled(rown != -1);
			secondButton.setEnabled(rown != -1);
		}
	}
}

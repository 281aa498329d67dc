/*
 * Keeps two buttons in step with a table's enabled property. Disabling the table disables both
 * buttons. Enabling it enables them only if a row is selected.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;

final class TableButtonsEnabledListener implements PropertyChangeListener {
	private JTable table;
	private JButton firstButton;
	private JButton secondButton;

	TableButtonsEnabledListener(JTable jTable, JButton first, JButton second) {
		table = jTable;
		firstButton = first;
		secondButton = second;
	}

	public final void propertyChange(PropertyChangeEvent event) {
		if (((Boolean) event.getNewValue()).booleanValue()) {
			// getSelectedRow returns -1 when nothing is selected.
			int rown = table.getSelectedRow();
			firstButton.setEnabled(rown != -1);
			secondButton.setEnabled(rown != -1);
		} else {
			firstButton.setEnabled(false);
			secondButton.setEnabled(false);
		}
	}
}

package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Follows the table's enabled state: Add with the table, Remove with the table and a selection.
 */
final class ButtonsEnabledListener implements PropertyChangeListener {
	private JButton add;
	private JTable table;
	private JButton remove;

	ButtonsEnabledListener(JButton add, JTable table, JButton remove) {
		this.add = add;
		this.table = table;
		this.remove = remove;
	}

	public final void propertyChange(PropertyChangeEvent event) {
		add.setEnabled(table.isEnabled());
		// Remove also needs a selected row; getSelectedRow returns -1 when there is none.
		remove.setEnabled(table.isEnabled() && table.getSelectedRow() != -1);
	}
}

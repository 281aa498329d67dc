package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

/**
 * Greys the table header out with the table.
 */
final class HeaderEnabledListener implements PropertyChangeListener {
	private JTable table;

	HeaderEnabledListener(JTable table) {
		this.table = table;
	}

	public final void propertyChange(PropertyChangeEvent event) {
		// A table's header can be set to null; then there is nothing to grey out.
		if (table.getTableHeader() != null) {
			table.getTableHeader().setEnabled(table.isEnabled());
			// The header is repainted so its look changes at once.
			table.getTableHeader().repaint();
		}
	}
}

package com.xk72.charles.gui.lib;

import javax.swing.JTable;

/**
 * Sets a table's column widths; applied before each layout of the table.
 */
public interface TableLayout {
	public void apply(JTable table);
}

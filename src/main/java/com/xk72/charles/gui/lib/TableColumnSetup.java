package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A cell renderer that draws as another does, greyed out while the table is disabled.
 */
public class TableColumnSetup implements TableCellRenderer {
	private TableCellRenderer renderer;

	public TableColumnSetup(TableCellRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Makes the table's renderer for a column class follow the table's enabled state.
	 */
	public static void install(JTable table, Class columnClass) {
		TableCellRenderer current = table.getDefaultRenderer(columnClass);
		// Already wrapped renderers are left alone, so installing twice doesn't wrap twice. A
		// column class with no renderer is skipped.
		if (current != null && !(current instanceof TableColumnSetup)) {
			table.setDefaultRenderer(columnClass, new TableColumnSetup(current));
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Set on every call because one component draws many cells. Without a table, the cell is
		// drawn enabled.
		c.setEnabled(table == null || table.isEnabled());
		return c;
	}
}

package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders name and value rows: the name (column 0) in bold, the value plainly, each with its
 * whole text as the tool tip.
 */
public class NameValueTableCellRenderer extends DefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		Font font = table.getFont();
		// The check uses the model index, so the name column stays bold after it is moved. The
		// font is set on every call because this one renderer draws every cell.
		setFont(table.convertColumnIndexToModel(column) == 0 ? font.deriveFont(Font.BOLD) : font);
		// A null value gets no tool tip.
		setToolTipText(value != null ? value.toString() : null);
		return this;
	}
}

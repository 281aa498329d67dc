/*
 * JTable that pins its first column to the width of its content before each layout pass, then
 * applies an optional TableLayout and the standard layout.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

final class FixedFirstColumnTable extends JTable {
	final TableLayout tableLayout;
	final AddRemoveTableHelper helper;

	FixedFirstColumnTable(AddRemoveTableHelper helper, TableModel model, TableLayout layout) {
		super(model);
		this.helper = helper;
		tableLayout = layout;
	}

	public final void doLayout() {
		// Adds 15 pixels of padding to the measured width; content measured at 60 gives a
		// preferred and maximum width of 75, so the column can't grow past it.
		int i = ColumnWidths.measureColumnWidth(this, 0) + 15;
		TableColumn column = getColumnModel().getColumn(0);
		column.setPreferredWidth(i);
		column.setMaxWidth(i);

		// The layout is optional here, unlike in AddRemoveTableHelperClosure.
		if (this.tableLayout != null) {
			this.tableLayout.apply(this);
		}

		super.doLayout();
	}
}

/*
 * JTable whose every layout pass first applies the given TableLayout and then runs the standard
 * Swing layout.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTable;
import javax.swing.table.TableModel;

final class AddRemoveTableHelperClosure extends JTable {
	final TableLayout tableLayout;
	final AddRemoveTableHelper helper;

	AddRemoveTableHelperClosure(AddRemoveTableHelper helper, TableModel model, TableLayout layout) {
		super(model);
		this.helper = helper;
		tableLayout = layout;
	}

	public final void doLayout() {
		// Runs before super.doLayout so the standard layout works from whatever this TableLayout
		// has set.
		this.tableLayout.apply(this);
		super.doLayout();
	}
}

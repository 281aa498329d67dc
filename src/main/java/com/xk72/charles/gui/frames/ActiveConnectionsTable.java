/*
 * Table for the active connections frame that keeps a reference to that frame and fixes how the
 * table width is shared among its three columns.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.MemoryJTable;

import javax.swing.table.TableModel;

final class ActiveConnectionsTable extends MemoryJTable {
	final ActiveConnectionsFrame frame;

	ActiveConnectionsTable(ActiveConnectionsFrame frame, TableModel model, String string) {
		super(model, string);
		this.frame = frame;
	}

	/**
	 * Column 0 gets half the width and columns 1 and 2 a quarter each, so the fractions sum to 1.
	 */
	protected final void layoutColumns() {
		ColumnWidths.distributeWidths(this, new int[]{0, 1, 2}, new float[]{(float)0.5, (float)0.25, (float)0.25});
	}
}

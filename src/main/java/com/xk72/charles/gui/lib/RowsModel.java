package com.xk72.charles.gui.lib;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * A table model whose rows are objects in a list, which the add, remove and move buttons and
 * the row editors change.
 */
public interface RowsModel extends TableModel {
	public Object newRow();

	public int addRow(Object row);

	/**
	 * Takes model indexes, as the Remove button converts them.
	 */
	public void removeRows(int[] rows);

	public Object getRowAt(int row);

	/**
	 * Replaces the object at a row; sorting writes its reordered rows back through this.
	 */
	public void setRowAt(int row, Object value);

	public List getRows();

	/**
	 * Moves the rows by delta places and returns their new indexes.
	 */
	public int[] moveRows(int[] rows, int delta);
}

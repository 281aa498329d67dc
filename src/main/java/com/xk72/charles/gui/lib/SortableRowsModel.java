package com.xk72.charles.gui.lib;

/**
 * A rows model that the user can sort by clicking a column header.
 */
public interface SortableRowsModel extends RowsModel {
	/**
	 * Sorts the rows by the column (a model index); sorting by the same column again reverses
	 * the order.
	 */
	public void sortByColumn(int column);
}

package com.xk72.charles.gui.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TableModelListener;

/**
 * Makes a rows model sortable: sorting reorders the rows themselves by a column, ascending and
 * then, for the same column again, descending.
 */
public final class TableModelAdapter implements SortableRowsModel {
	/**
	 * Every call except sorting goes straight to the delegate, so row indexes before and after a
	 * sort refer to the same list.
	 */
	private RowsModel delegate;
	/**
	 * -1 means no column has been sorted, so the first sort of any column is ascending.
	 */
	private int sortedColumn = -1;
	private boolean ascending;

	public TableModelAdapter(RowsModel delegate) {
		this.delegate = delegate;
	}

	public void sortByColumn(final int column) {
		// Sorting column 2 twice gives ascending and then descending; moving to column 3 starts
		// ascending again.
		ascending = column == sortedColumn ? !ascending : true;
		sortedColumn = column;

		final List rows = delegate.getRows();
		// The cell values are read through the model, so each row's value is looked up by its
		// index before the list is reordered.
		final List values = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			values.add(new Object[] { rows.get(i), delegate.getValueAt(i, column) });
		}
		// Collections.sort is stable, so rows with equal values keep their order.
		Collections.sort(values, new Comparator() {
			public int compare(Object o1, Object o2) {
				int result = TableSorter.compareValues(((Object[]) o1)[1], ((Object[]) o2)[1]);
				// Descending order negates each comparison.
				return ascending ? result : -result;
			}
		});
		for (int i = 0; i < values.size(); i++) {
			// The rows are written back in sorted order, one position at a time.
			delegate.setRowAt(i, ((Object[]) values.get(i))[0]);
		}
	}

	public void addTableModelListener(TableModelListener l) {
		delegate.addTableModelListener(l);
	}

	public void removeTableModelListener(TableModelListener l) {
		delegate.removeTableModelListener(l);
	}

	public Class getColumnClass(int columnIndex) {
		return delegate.getColumnClass(columnIndex);
	}

	public int getColumnCount() {
		return delegate.getColumnCount();
	}

	public String getColumnName(int columnIndex) {
		return delegate.getColumnName(columnIndex);
	}

	public int getRowCount() {
		return delegate.getRowCount();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return delegate.getValueAt(rowIndex, columnIndex);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return delegate.isCellEditable(rowIndex, columnIndex);
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		delegate.setValueAt(value, rowIndex, columnIndex);
	}

	public Object newRow() {
		return delegate.newRow();
	}

	public int addRow(Object row) {
		return delegate.addRow(row);
	}

	public void removeRows(int[] rows) {
		delegate.removeRows(rows);
	}

	public Object getRowAt(int row) {
		return delegate.getRowAt(row);
	}

	public void setRowAt(int row, Object value) {
		delegate.setRowAt(row, value);
	}

	public List getRows() {
		return delegate.getRows();
	}

	public int[] moveRows(int[] rows, int delta) {
		return delegate.moveRows(rows, delta);
	}
}

package com.xk72.charles.gui.lib;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows another table model's rows sorted by one column. Numbers, dates and booleans compare by
 * value, anything else by its text ignoring case; empty cells come first. Rows that compare equal
 * keep their order. Clicking a header (see addMouseListenerToHeaderInTable) sorts by that column.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	private TableModel model;
	private Integer[] indexes = new Integer[0];
	private int sortColumn = -1;
	private boolean ascending = true;

	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		reallocateIndexes();
	}

	private void reallocateIndexes() {
		indexes = new Integer[model.getRowCount()];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = new Integer(i);
		}
		if (sortColumn != -1) {
			sort();
		}
	}

	public void sortByColumn(int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
		sort();
		fireTableDataChanged();
	}

	private void sort() {
		Arrays.sort(indexes, new Comparator() {
			public int compare(Object o1, Object o2) {
				int result = compareValues(model.getValueAt(((Integer) o1).intValue(), sortColumn), model.getValueAt(((Integer) o2).intValue(), sortColumn));
				return ascending ? result : -result;
			}
		});
	}

	/**
	 * Orders two cell values of one column.
	 */
	static int compareValues(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			double da = ((Number) a).doubleValue();
			double db = ((Number) b).doubleValue();
			return da < db ? -1 : (da > db ? 1 : 0);
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		if (a instanceof Boolean && b instanceof Boolean) {
			boolean ba = ((Boolean) a).booleanValue();
			return ba == ((Boolean) b).booleanValue() ? 0 : (ba ? 1 : -1);
		}
		return a.toString().compareToIgnoreCase(b.toString());
	}

	/**
	 * The row of the underlying model shown at a row of this one.
	 */
	public int getModelRow(int row) {
		return indexes[row].intValue();
	}

	public void addMouseListenerToHeaderInTable(JTable table) {
		table.getTableHeader().addMouseListener(new TableSortHeaderListener(this, table, this));
	}

	public void tableChanged(TableModelEvent e) {
		reallocateIndexes();
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			fireTableStructureChanged();
		} else {
			fireTableDataChanged();
		}
	}

	public int getRowCount() {
		return indexes.length;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(getModelRow(row), column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(getModelRow(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, getModelRow(row), column);
	}
}

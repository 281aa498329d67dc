/*
 * Table model base that keeps its rows in a caller-supplied List, while subclasses define the
 * columns and newRow. Each method that changes the list also sets the dirty flag and fires the
 * matching table event, so views and dirty tracking stay in step. The flag is cleared only through
 * setDirty(false).
 */
package com.xk72.charles.gui.lib;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractRowsTableModel extends AbstractTableModel implements RowsModel, DirtyTracking {
	protected boolean dirty;
	protected List rows;

	public AbstractRowsTableModel(List rows) {
		this.rows = rows;
	}

	public final int getRowCount() {
		return rows.size();
	}

	public abstract Object newRow();

	public final int addRow(Object row) {
		rows.add(row);
		setDirty();
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
		return rows.size() - 1;
	}

	/**
	 * Sorts the caller's array in place, then removes from the highest index down so earlier
	 * removals never shift pending ones. For example, [3,1] removes row 3 and then row 1.
	 * Out-of-range indices are skipped.
	 */
	public final void removeRows(int[] rows) {
		Arrays.sort(rows);
		for (int i = rows.length - 1; i >= 0; i--) {
			int row;
			if ((row = rows[i]) >= 0 && row < this.rows.size()) {
				this.rows.remove(row);
				setDirty();
				fireTableRowsDeleted(row, row);
			}
		}
	}

	public final void removeRow(int row) {
		rows.remove(row);
		setDirty();
		fireTableRowsDeleted(row, row);
	}

	public final List getRows() {
		return rows;
	}

	public final Object getRowAt(int row) {
		if (row < rows.size()) {
			return rows.get(row);
		}
		return null;
	}

	public void setRowAt(int row, Object value) {
		if (row < rows.size()) {
			rows.set(row, value);
			setDirty();
			fireTableRowsUpdated(row, row);
		}
	}

	/**
	 * Sorts the indices in place, moves each by delta clamped to the list bounds, and returns the
	 * same array holding the new positions. For example, [1,3] with delta -1 gives [0,2]. With
	 * [0,2] and delta -1 the loop stops at once because row 0 can't rise, so nothing moves, yet
	 * dirty is still set and a data-changed event still fires.
	 */
	public int[] moveRows(int[] rows, int delta) {
		Arrays.sort(rows);
		if (delta < 0) {
			int row;
			int target;
			// stops as soon as a row can move no further up
			for (int i = 0; i < rows.length && (target = Math.max((row = rows[i]) + delta, 0)) != row; i++) {
				this.rows.add(target, this.rows.remove(row));
				rows[i] = target;
			}
		} else {
			int row;
			int target;
			// stops as soon as a row can move no further down
			for (int i = rows.length - 1; i >= 0 && (target = Math.min((row = rows[i]) + delta, this.rows.size() - 1)) != row; i--) {
				this.rows.add(target, this.rows.remove(row));
				rows[i] = target;
			}
		}
		setDirty();
		fireTableDataChanged();
		return rows;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setDirty() {
		setDirty(true);
	}
}

/*
 * Wraps a RowsModel and puts a checkbox column in front of it. Column 0 shows and sets the enabled
 * flag of each row, which must be a PatternHolder; every other column index is shifted down by one
 * before it reaches the delegate. Row operations and listener registration pass straight through,
 * so the rows and the events belong to the delegate. Changing the flag marks the delegate dirty
 * when it is an AbstractRowsTableModel.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.lib.PatternHolder;

import java.util.List;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public final class EnabledColumnTableModel implements RowsModel {

    private RowsModel delegate;
    /**
     * Lazily cached Boolean class, so JTable picks its checkbox renderer and editor for column 0.
     */
    private static Class booleanClass;

    public EnabledColumnTableModel(RowsModel delegate) {
        this.delegate = delegate;
    }

    public final void addTableModelListener(TableModelListener l) {
        delegate.addTableModelListener(l);
    }

    public final Class getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return (booleanClass == null ? (booleanClass = (new Boolean[0]).getClass().getComponentType()) : booleanClass);
        } else {
            return delegate.getColumnClass(columnIndex - 1);
        }
    }

    public final int getColumnCount() {
        return 1 + delegate.getColumnCount();
    }

    public final String getColumnName(int column) {
        if (column == 0) {
            // The checkbox column has an empty header.
            return "";
        } else {
            return delegate.getColumnName(column - 1);
        }
    }

    public final Object getValueAt(int row, int column) {
        if (column == 0) {
            // Rows are cast to PatternHolder, so a row of another type fails here; a null row
            // reads as unchecked.
            PatternHolder dm = (PatternHolder) getRowAt(row);

            if (dm != null) {
                if (dm.isEnabled()) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            } else {
                return Boolean.FALSE;
            }
        } else {
            return delegate.getValueAt(row, column - 1);
        }
    }

    public final boolean isCellEditable(int row, int column) {
        if (column == 0) {
            // The checkbox is editable on every row, whatever the delegate allows.
            return true;
        } else {
            return delegate.isCellEditable(row, column - 1);
        }
    }

    public final void removeTableModelListener(TableModelListener l) {
        delegate.removeTableModelListener(l);
    }

    public final void setValueAt(Object aValue, int row, int column) {
        if (column == 0) {
            PatternHolder dm = (PatternHolder) getRowAt(row);

            if (dm != null) {
                // aValue must be a Boolean; a null row is ignored, and no table event is fired
                // here.
                dm.setEnabled(((Boolean) aValue).booleanValue());

                if (delegate instanceof AbstractRowsTableModel) {
                    ((AbstractRowsTableModel) delegate).setDirty();
                }
            }
        } else {
            delegate.setValueAt(aValue, row, column - 1);
        }
    }

    public int getRowCount() {
        return delegate.getRowCount();
    }

    public int addRow(Object row) {
        return delegate.addRow(row);
    }

    public Object getRowAt(int row) {
        return delegate.getRowAt(row);
    }

    public List getRows() {
        return delegate.getRows();
    }

    public int[] moveRows(int[] rows, int moveBy) {
        return delegate.moveRows(rows, moveBy);
    }

    public Object newRow() {
        return delegate.newRow();
    }

    public void removeRows(int[] rows) {
        delegate.removeRows(rows);
    }

    public void setRowAt(int row, Object element) {
        delegate.setRowAt(row, element);
    }

    /**
     * Toggles all rows at once: if every row is enabled, all are disabled, and otherwise all are
     * enabled. An empty model counts as all enabled, so no rows change, though the delegate is
     * still marked dirty and refreshed. Unlike getValueAt, this does not allow a null row.
     */
    public final void enableAllRows() {
        int rowCount = this.getRowCount();
        boolean allEnabled = true;

        for (int row = 0; row < rowCount; ++row) {
            PatternHolder dm = (PatternHolder) this.getRowAt(row);

            if (!dm.isEnabled()) {
                allEnabled = false;

                break;
            }
        }

        for (int row = 0; row < rowCount; ++row) {
            PatternHolder dm = (PatternHolder) this.getRowAt(row);

            dm.setEnabled(!allEnabled);
        }

        if (delegate instanceof AbstractRowsTableModel) {
            ((AbstractRowsTableModel) delegate).setDirty();
        }

        // Repaint events fire only for AbstractTableModel delegates, and the model is marked
        // dirty only when it is an AbstractRowsTableModel.
        if (delegate instanceof AbstractTableModel) {
            ((AbstractTableModel) delegate).fireTableDataChanged();
        }
    }

}

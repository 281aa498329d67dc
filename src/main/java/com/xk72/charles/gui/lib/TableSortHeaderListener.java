/*
 * Sorts a table when its header is clicked once: the clicked view column is mapped to a model
 * column and handed to the sorter with a direction. Further clicks on the same column flip the
 * direction, and a different column starts ascending.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

final class TableSortHeaderListener extends MouseAdapter {

    private int sortedColumn;
    private boolean ascending;
    private JTable table;
    private TableSorter sorter;
    private TableSorter secondarySorter;

    TableSortHeaderListener(TableSorter owner, JTable table, TableSorter sorter) {
        super();

        this.table = table;
        this.sorter = sorter;
    }

    public final void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = table.getColumnModel();

        int i = columnModel.getColumnIndexAtX(e.getX());

        int column = table.convertColumnIndexToModel(i);

        // A click past the last column yields -1, which convertColumnIndexToModel passes through,
        // so the click is ignored.
        if (e.getClickCount() == 1 && column != -1) {
            boolean newAscending;
            // The state starts at column 0, descending, so a first click on model column 0 also
            // sorts ascending.
            if (column == sortedColumn) {
                newAscending = !ascending;
            } else {
                newAscending = true;
            }

            sortedColumn = column;
            ascending = newAscending;

            sorter.sortByColumn(column, newAscending);
        }
    }
}

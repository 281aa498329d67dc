/*
 * Edits a row of a RowsModel by index, or creates a new row from copyFrom.
 */
package com.xk72.charles.gui.lib;

public interface ValueEditor {

    void editRow(int rowIndex, RowsModel model);

    void newRow(Object copyFrom, RowsModel model);
}

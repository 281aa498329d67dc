package com.xk72.charles.gui.transaction.viewers.gen;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the FLV summary rows; the rows are for reading only.
 */
final class FLVViewerTableModel extends DefaultTableModel
{
  FLVViewerTableModel(FLVViewer owner)
  {
  }

  public final boolean isCellEditable(int row, int column)
  {
    // Every cell is read-only, so double clicks never start an edit.
    return false;
  }
}

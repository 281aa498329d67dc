/*
 * Name/value table for FormViewer; its layoutColumns hook grows column 0 and lets column 1 fill
 * the rest of the width.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.MemoryJTable;

import javax.swing.table.TableModel;

final class FormViewerTable extends MemoryJTable
{
  final FormViewer owner;

  FormViewerTable(FormViewer owner, TableModel tablemodel, String s)
  {
    super(tablemodel, s);
    this.owner = owner;
  }

  protected final void layoutColumns()
  {
    ColumnWidths.growColumn(this, 0, 5);
    ColumnWidths.fillColumn(this, 1);
  }
}

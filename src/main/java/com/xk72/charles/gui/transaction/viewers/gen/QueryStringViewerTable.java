/*
 * Name/value table for QueryStringViewer whose layoutColumns hook grows column 0, lets column 1
 * fill the remaining width and then calls the table's doLayout.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.MemoryJTable;

import javax.swing.table.TableModel;

final class QueryStringViewerTable extends MemoryJTable
{
  final QueryStringViewer owner;

  QueryStringViewerTable(QueryStringViewer owner, TableModel tablemodel, String s)
  {
    super(tablemodel, s);
    this.owner = owner;
  }

  protected final void layoutColumns()
  {
    ColumnWidths.growColumn(this, 0, 5);
    ColumnWidths.fillColumn(this, 1);
    super.doLayout();
  }
}

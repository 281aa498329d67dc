/*
 * Tree table for MultipartViewer that, on every layout, grows the Name column, lets the Value
 * column fill the remaining width and then runs the usual JTreeTable layout.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;

final class MultipartViewerTreeTable extends JTreeTable
{
  final MultipartViewer owner;

  MultipartViewerTreeTable(MultipartViewer owner, TreeTableModel treemodel)
  {
    super(treemodel);
    this.owner = owner;
  }

  public final void doLayout()
  {
    ColumnWidths.growColumn(this, 0, 5);
    ColumnWidths.fillColumn(this, 1);
    super.doLayout();
  }
}

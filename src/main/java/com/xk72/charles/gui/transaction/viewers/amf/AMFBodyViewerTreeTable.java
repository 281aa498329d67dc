/*
 * Tree table whose layout pass first sizes columns 0 and 1 with ColumnWidths.growColumn and gives
 * column 2 the remaining width, then runs the normal JTreeTable layout.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;

final class AMFBodyViewerTreeTable extends JTreeTable
{
  final AMFBodyViewer outer;

  AMFBodyViewerTreeTable(AMFBodyViewer outer, TreeTableModel treeTableModel)
  {
    super(treeTableModel);
    this.outer = outer;
  }

  public final void doLayout()
  {
    ColumnWidths.growColumn(this, 0, 5);
    ColumnWidths.growColumn(this, 1, 5);
    ColumnWidths.fillColumn(this, 2);

    super.doLayout();
  }
}

/*
 * Plain JTable for HeadersViewer that grows column 0 and fills column 1 on each layout pass before
 * the standard layout runs.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ColumnWidths;

import javax.swing.JTable;
import javax.swing.table.TableModel;

final class HeadersViewerTable extends JTable
{
  final HeadersViewer owner;

  HeadersViewerTable(HeadersViewer owner, TableModel tablemodel)
  {
    super(tablemodel);
    this.owner = owner;
  }

  public final void doLayout()
  {
    ColumnWidths.growColumn(this, 0, 5);
    ColumnWidths.fillColumn(this, 1);
    super.doLayout();
  }
}

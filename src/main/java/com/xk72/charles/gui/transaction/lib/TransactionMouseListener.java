package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.model.ModelNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * A double click on a table row selects, in the session, the transaction that row shows: the first
 * model node found among the row's cells.
 */
public class TransactionMouseListener extends MouseAdapter
{
  private JTable table;
  private NodeSelectionListener session;

  public TransactionMouseListener(JTable table, NodeSelectionListener session)
  {
    this.table = table;
    this.session = session;
  }

  public void mouseClicked(MouseEvent e)
  {
    // Only double clicks act; single clicks leave the table's own row selection alone.
    if (e.getClickCount() != 2)
      return;
    int row = table.rowAtPoint(e.getPoint());
    // rowAtPoint gives -1 when the click falls outside every row.
    if (row == -1)
      return;
    // Columns are searched in view order, so the leftmost model node wins; a row holding none does
    // nothing.
    for (int column = 0; column < table.getColumnCount(); column++)
    {
      Object value = table.getValueAt(row, column);
      if (value instanceof ModelNode)
      {
        session.select((ModelNode) value);
        return;
      }
    }
  }
}

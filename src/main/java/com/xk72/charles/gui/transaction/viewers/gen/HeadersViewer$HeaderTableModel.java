package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.proxy.HttpMessage;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only Name/Value rows, one for each header field of a message, in message order.
 */
final class HeadersViewer$HeaderTableModel extends AbstractTableModel
{
  private HttpMessage message;

  HeadersViewer$HeaderTableModel(HttpMessage message)
  {
    this.message = message;
  }

  public final int getRowCount()
  {
    // One row per header field; repeated names stay separate rows in message order.
    return message.getFieldCount();
  }

  public final int getColumnCount()
  {
    return 2;
  }

  public final String getColumnName(int column)
  {
    return column == 0 ? "Name" : "Value";
  }

  public final Object getValueAt(int row, int column)
  {
    // Any column other than 0 is treated as the value column.
    return column == 0 ? message.getFieldName(row) : message.getFieldValue(row);
  }
}

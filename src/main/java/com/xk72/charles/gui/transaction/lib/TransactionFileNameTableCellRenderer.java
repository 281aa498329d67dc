package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a transaction cell as the file part of its URL, with the whole URL as the tool tip.
 */
public class TransactionFileNameTableCellRenderer extends DefaultTableCellRenderer
{
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // The superclass call sets the colours, border and plain text first; for a transaction only
    // the text and tool tip are then replaced.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (value instanceof Transaction)
    {
      Transaction transaction = (Transaction) value;
      String file = transaction.getFile();
      // When the transaction has no file part, its path is shown instead.
      setText(file != null ? file : transaction.getPath());
      setToolTipText(transaction.toString());
    }
    else
    {
      // One renderer serves every cell, so the tool tip left by a transaction cell must be cleared
      // here.
      setToolTipText(null);
    }
    return this;
  }
}

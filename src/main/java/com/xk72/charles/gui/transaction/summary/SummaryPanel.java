package com.xk72.charles.gui.transaction.summary;

import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.TransactionView;
import com.xk72.charles.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.xk72.charles.gui.transaction.lib.TransactionMouseListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Summary tab: one row for each transaction under the selected nodes, with its status, response
 * code, method, size and duration. A double click selects the row's transaction in the session.
 */
public final class SummaryPanel implements TransactionView {

  /**
   * The order must match the cases in getValueAt; column 0 holds the Transaction itself, which the
   * renderer and the mouse listener rely on.
   */
  private static final String[] COLUMNS = {"Resource", "Status", "Code", "Method", "Size", "Duration"};

  private SummaryTableModel model = new SummaryTableModel();
  private JComponent scrollPane;

  public SummaryPanel(NodeSelectionListener session) {
    JTable table = new JTable(model);
    // Only column 0 holds a Transaction, so only it gets the file name renderer.
    table.getColumnModel().getColumn(0).setCellRenderer(new TransactionFileNameTableCellRenderer());
    table.addMouseListener(new TransactionMouseListener(table, session));
    scrollPane = new JScrollPane(table);
    // Marks the scroll pane with this view under the TransactionView client property.
    scrollPane.putClientProperty(CLIENT_PROPERTY, this);
  }

  public final Component getComponent() {
    return scrollPane;
  }

  public final void setNodes(ModelNode[] nodes) {
    TransactionCollector collector = new TransactionCollector();
    collector.addNodes(nodes);
    // The list is copied, so the model's rows stay as they are when the collector's list changes.
    model.setTransactions(new ArrayList(collector.getTransactions()));
  }

  public final void reset() {
    model.setTransactions(new ArrayList());
  }

  public final String getTitle() {
    return "Summary";
  }

  public final boolean hasContent() {
    // Always true: the tab shows even with no rows.
    return true;
  }

  private static final class SummaryTableModel extends AbstractTableModel {
    private List transactions = new ArrayList();
    private SizeFormatter formatter = new SizeFormatter();

    void setTransactions(List transactions) {
      this.transactions = transactions;
      // Without this event the table keeps its old row count and cell values.
      fireTableDataChanged();
    }

    public int getRowCount() {
      return transactions.size();
    }

    public int getColumnCount() {
      return COLUMNS.length;
    }

    public String getColumnName(int column) {
      return COLUMNS[column];
    }

    public Object getValueAt(int row, int column) {
      Transaction t = (Transaction) transactions.get(row);
      switch (column) {
        case 0:
          return t;
        case 1:
          return Transaction.statusText(t.getStatus());
        case 2:
          // The code stays blank until a response header has arrived.
          return t.getResponseHeader() != null ? String.valueOf(t.getResponseStatus()) : "";
        case 3:
          return t.getMethod();
        case 4:
          // Request plus response, headers included in both.
          return formatter.formatSize(t.getTotalRequestSize() + t.getTotalResponseSize());
        default:
          // Blank when the transaction has not started or its end is before its start, such as an
          // end time still zero.
          return t.getEndTime() >= t.getStartTime() && t.getStartTime() > 0 ? SizeFormatter.formatDuration(t.getEndTime() - t.getStartTime()) : "";
      }
    }
  }
}

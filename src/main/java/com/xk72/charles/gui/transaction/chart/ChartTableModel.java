package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Base of the chart models: collects the transactions under the viewed nodes and lets the subclass
 * turn them into rows.
 */
abstract class ChartTableModel extends AbstractTableModel {

  private final String[] columns;

  /**
   * Each element is an Object[] of cells, one per column; view replaces the whole list at once.
   */
  protected List rows = new ArrayList();

  protected ChartTableModel(String[] columns) {
    this.columns = columns;
  }

  public final int getColumnCount() {
    return columns.length;
  }

  public final String getColumnName(int column) {
    return columns[column];
  }

  /**
   * Rebuilds every row from the transactions under the nodes. Null nodes add nothing to the
   * collector, so the rows come from whatever it holds empty.
   */
  public final void view(ModelNode[] nodes) {
    TransactionCollector collector = new TransactionCollector();
    if (nodes != null) {
      collector.addNodes(nodes);
    }
    rows = buildRows(collector.getTransactions());
    fireTableDataChanged();
  }

  /**
   * Returns one Object[] of cell values for each row.
   */
  protected abstract List buildRows(List transactions);

  public final int getRowCount() {
    return rows.size();
  }

  public final Object getValueAt(int row, int column) {
    return ((Object[]) rows.get(row))[column];
  }

  /**
   * An end time before the start counts as zero rather than a negative duration.
   */
  protected static long duration(Transaction t) {
    return t.getEndTime() >= t.getStartTime() ? t.getEndTime() - t.getStartTime() : 0;
  }
}

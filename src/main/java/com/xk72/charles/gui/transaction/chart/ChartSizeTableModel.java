package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sizes chart: each transaction, largest first, with a bar for its request and response size
 * against the largest one.
 */
final class ChartSizeTableModel extends ChartTableModel {

  private static final String[] COLUMNS = {"Size", "Resource", "Sizes"};

  private final SizeFormatter formatter = new SizeFormatter();

  public int getColumnCount() {
    return COLUMNS.length;
  }

  public String getColumnName(int column) {
    return COLUMNS[column];
  }

  protected List buildRows(List transactions) {
    long max = 1;
    for (int i = 0; i < transactions.size(); i++) {
      max = Math.max(max, size((Transaction) transactions.get(i)));
    }
    List rows = new ArrayList();
    for (int i = 0; i < transactions.size(); i++) {
      Transaction t = (Transaction) transactions.get(i);
      long size = size(t);
      String label = formatter.formatSize(size);
      rows.add(new Object[] {label, t, new ChartBar(label, 0f, size / (float) max, size)});
    }
    Collections.sort(rows, new BarComparator(2));
    return rows;
  }

  private static long size(Transaction t) {
    return t.getTotalRequestSize() + t.getTotalResponseSize();
  }
}

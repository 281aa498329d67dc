package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Duration chart: each transaction, slowest first, with a bar for its duration against the longest
 * one.
 */
final class ChartDurationTableModel extends ChartTableModel {

  private static final String[] COLUMNS = {"Duration", "Resource", "Durations"};

  public int getColumnCount() {
    return COLUMNS.length;
  }

  public String getColumnName(int column) {
    return COLUMNS[column];
  }

  protected List buildRows(List transactions) {
    long max = 1;
    for (int i = 0; i < transactions.size(); i++) {
      max = Math.max(max, duration((Transaction) transactions.get(i)));
    }
    List rows = new ArrayList();
    for (int i = 0; i < transactions.size(); i++) {
      Transaction t = (Transaction) transactions.get(i);
      long duration = duration(t);
      String label = SizeFormatter.formatDuration(duration);
      rows.add(new Object[] {label, t, new ChartBar(label, 0f, duration / (float) max, duration)});
    }
    Collections.sort(rows, new BarComparator(2));
    return rows;
  }
}

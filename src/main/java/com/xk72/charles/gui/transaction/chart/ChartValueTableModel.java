package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the charts of one value per transaction: each transaction, largest value first, with
 * the value's label and a bar for the value against the largest one.
 */
abstract class ChartValueTableModel extends ChartTableModel {

  protected ChartValueTableModel(String[] columns) {
    super(columns);
  }

  protected abstract long value(Transaction t);

  protected abstract String label(long value);

  protected final List buildRows(List transactions) {
    // Starts at 1 so an empty list or all-zero values never divide by zero; the largest value gets
    // a full bar.
    long max = 1;
    for (int i = 0; i < transactions.size(); i++) {
      max = Math.max(max, value((Transaction) transactions.get(i)));
    }
    List rows = new ArrayList();
    for (int i = 0; i < transactions.size(); i++) {
      Transaction t = (Transaction) transactions.get(i);
      long value = value(t);
      String label = label(value);
      // The same label fills the first column and labels the bar.
      rows.add(new Object[] {label, t, new ChartBar(label, 0f, value / (float) max, value)});
    }
    // Column 2 holds the bar, so this is the largest-first order.
    Collections.sort(rows, new BarComparator(2));
    return rows;
  }
}

package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.model.Transaction;

/**
 * Sizes chart: each transaction, largest first, with a bar for its request and response size
 * against the largest one.
 */
final class ChartSizeTableModel extends ChartValueTableModel {

  private final SizeFormatter formatter = new SizeFormatter();

  ChartSizeTableModel() {
    super(new String[] {"Size", "Resource", "Sizes"});
  }

  /**
   * A transaction's value is its request and response totals added together, so one bar covers
   * both directions.
   */
  protected long value(Transaction t) {
    return t.getTotalRequestSize() + t.getTotalResponseSize();
  }

  protected String label(long value) {
    return formatter.formatSize(value);
  }
}

package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.model.Transaction;

/**
 * Duration chart: each transaction, slowest first, with a bar for its duration against the longest
 * one.
 */
final class ChartDurationTableModel extends ChartValueTableModel {

  ChartDurationTableModel() {
    // Value, transaction and bar columns, in the order ChartJTable.ThreeCol lays out.
    super(new String[] {"Duration", "Resource", "Durations"});
  }

  protected long value(Transaction t) {
    return duration(t);
  }

  protected String label(long value) {
    return SizeFormatter.formatDuration(value);
  }
}

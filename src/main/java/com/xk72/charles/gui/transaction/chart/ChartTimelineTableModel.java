package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Timeline chart: each transaction in start order, its start offset from the first one, and a bar
 * from its start to its end on the common time scale.
 */
final class ChartTimelineTableModel extends ChartTableModel {

  ChartTimelineTableModel() {
    super(new String[] {"Start", "Resource", "Timeline"});
  }

  protected List buildRows(List transactions) {
    List sorted = new ArrayList(transactions);
    // With no transactions first stays Long.MAX_VALUE, but then no row is built from it.
    long first = Long.MAX_VALUE;
    long last = 0;
    for (int i = 0; i < sorted.size(); i++) {
      Transaction t = (Transaction) sorted.get(i);
      first = Math.min(first, t.getStartTime());
      // An end earlier than the start is taken as the start, so no bar runs backwards.
      last = Math.max(last, Math.max(t.getEndTime(), t.getStartTime()));
    }
    // Sorted only after the scan, since the minimum and maximum do not depend on order.
    Collections.sort(sorted, new StartTimeComparator());
    // At least 1 so identical times do not divide by zero; e.g. a start offset of 500 in a range
    // of 2000 gives 0.25.
    float range = Math.max(last - first, 1);
    List rows = new ArrayList();
    for (int i = 0; i < sorted.size(); i++) {
      Transaction t = (Transaction) sorted.get(i);
      long start = t.getStartTime() - first;
      long end = Math.max(t.getEndTime(), t.getStartTime()) - first;
      String label = SizeFormatter.formatDuration(duration(t));
      rows.add(new Object[] {"+" + SizeFormatter.formatDuration(start), t, new ChartBar(label, start / range, end / range, start)});
    }
    return rows;
  }
}

package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Types chart: the response media types, most bytes first, each with its share of the response
 * bytes and its number of responses.
 */
final class ChartTypeTableModel extends ChartTableModel {

  private final SizeFormatter formatter = new SizeFormatter();

  ChartTypeTableModel() {
    super(new String[] {"Type", "Sizes"});
  }

  protected List buildRows(List transactions) {
    // media type -> {bytes, count}
    Map totals = new HashMap();
    long total = 0;
    for (int i = 0; i < transactions.size(); i++) {
      Transaction t = (Transaction) transactions.get(i);
      // Transactions without a response header are left out of both the per-type sums and the
      // total.
      if (t.getResponseHeader() == null) {
        continue;
      }
      String type = ContentTypes.getMediaType(t.getResponseHeader());
      // Types the header yields none for are grouped together under "unknown".
      if (type == null) {
        type = "unknown";
      }
      long[] sums = (long[]) totals.get(type);
      if (sums == null) {
        totals.put(type, sums = new long[2]);
      }
      sums[0] += t.getTotalResponseSize();
      sums[1]++;
      total += t.getTotalResponseSize();
    }
    List rows = new ArrayList();
    for (Iterator it = totals.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      long[] sums = (long[]) entry.getValue();
      // Share of all counted response bytes. The divisor is at least 1, so zero bytes gives 0
      // rather than NaN; e.g. 250 of 1000 bytes gives 0.25.
      float share = sums[0] / (float) Math.max(total, 1);
      String label = formatter.formatSize(sums[0]) + " (" + sums[1] + ")";
      rows.add(new Object[] {entry.getKey(), new ChartBar(label, 0f, share, sums[0])});
    }
    // HashMap order is arbitrary, so the rows are ordered afterwards on the bar in column 1.
    Collections.sort(rows, new BarComparator(1));
    return rows;
  }
}

package com.xk72.charles.gui.transaction.chart;

import java.util.Comparator;

/**
 * Orders chart rows by the ChartBar in the given column, largest first.
 */
final class BarComparator implements Comparator {
  private int column;

  BarComparator(int column) {
    this.column = column;
  }

  public int compare(Object a, Object b) {
    // Arguments are swapped so larger sort values come first; each row is an Object array.
    return ((ChartBar) ((Object[]) b)[column]).compareTo(((Object[]) a)[column]);
  }
}

package com.xk72.charles.gui.transaction.chart;

/**
 * A chart cell: a bar spanning from one fraction of the cell's width to another, with a label.
 */
final class ChartBar implements Comparable {
  final String label;
  /**
   * Fractions of the cell width: 0.25 to 0.75 draws across the middle half.
   */
  final float from;
  final float to;
  private final long sortValue;

  ChartBar(String label, float from, float to, long sortValue) {
    this.label = label;
    this.from = from;
    this.to = to;
    this.sortValue = sortValue;
  }

  public int compareTo(Object o) {
    long other = ((ChartBar) o).sortValue;
    // Compares rather than subtracts, so long differences cannot overflow an int.
    return sortValue < other ? -1 : (sortValue == other ? 0 : 1);
  }

  public String toString() {
    return label;
  }
}

package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.MemoryJTable;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Chart tables: the label columns keep a fixed share of the width and the last column, holding the
 * bars, takes the rest.
 */
abstract class ChartJTable extends MemoryJTable {

  ChartJTable(TableModel model, String columnStatesKey) {
    super(model, columnStatesKey);
    setShowGrid(false);
  }

  /**
   * Sets each label column to the given share of the table width; the last column gets what is left.
   */
  protected final void layoutShares(float[] shares) {
    TableColumnModel columns = getColumnModel();
    int width = getWidth();
    int used = 0;
    // Stops before the last column, so extra shares are ignored and the bar column is always left
    // over.
    for (int i = 0; i < shares.length && i < columns.getColumnCount() - 1; i++) {
      // Truncated to whole pixels: width 800 with shares 0.15 and 0.35 gives 120 and 280, leaving
      // 400 for the bars.
      int w = (int) (width * shares[i]);
      columns.getColumn(i).setPreferredWidth(w);
      used += w;
    }
    // Never negative, even when the shares add up to more than the whole width.
    columns.getColumn(columns.getColumnCount() - 1).setPreferredWidth(Math.max(width - used, 0));
  }

  /**
   * Value, transaction and bar columns.
   */
  static final class ThreeCol extends ChartJTable {
    ThreeCol(TableModel model, String columnStatesKey) {
      super(model, columnStatesKey);
    }

    protected final void layoutColumns() {
      layoutShares(new float[] {0.15f, 0.35f});
    }
  }

  /**
   * Label and bar columns.
   */
  static final class TwoCol extends ChartJTable {
    TwoCol(TableModel model, String columnStatesKey) {
      super(model, columnStatesKey);
    }

    protected final void layoutColumns() {
      layoutShares(new float[] {0.3f});
    }
  }
}

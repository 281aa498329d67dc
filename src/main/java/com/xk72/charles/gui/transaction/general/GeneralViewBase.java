package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.model.ModelNode;

import java.text.DateFormat;
import java.util.Date;

/**
 * Content of a General tab: a tree table model whose values GeneralPanel asks to be recomputed for
 * the selected nodes, or emptied, plus the formats the values are shown in.
 */
public abstract class GeneralViewBase {

  protected final SizeFormatter formatter = new SizeFormatter();

  public abstract TreeTableModel getTreeTableModel();

  public abstract void updateValues(ModelNode[] nodes);

  public abstract void showEmpty();

  protected static String formatDate(Date date) {
    // Formats in the default locale and time zone in effect at each call.
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
  }

  /**
   * The saving of the compressed size over the uncompressed one, e.g. 300 of 1000 bytes gives
   * "70%".
   */
  protected static String formatCompression(long compressed, long uncompressed) {
    // No uncompressed size gives "-" rather than a division by zero.
    if (uncompressed <= 0) {
      return "-";
    }
    // A compressed size larger than the uncompressed one gives a negative saving; e.g. 1200 of
    // 1000 bytes gives "-20%".
    return Math.round((1.0 - (double) compressed / (double) uncompressed) * 100.0) + "%";
  }
}

package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.IconLoader;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a media type with the icon of its kind: the part before the slash, such as "image".
 */
public class MimeTypeTableCellRenderer extends DefaultTableCellRenderer {

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    String type = value != null ? value.toString() : "";
    int slash = type.indexOf('/');
    // No slash, or a slash at the start, gives no icon, so "unknown" has none; "image/png" asks
    // for the "image" icon.
    setIcon(slash > 0 ? IconLoader.getIcon(type.substring(0, slash), "tree") : null);
    return this;
  }
}

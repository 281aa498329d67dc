/*
 * Renders a table cell as an icon only. A model node gets its node icon from the tree set, with
 * the generic icon as fallback; any other value shows no icon.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.ModelNodeIcons;
import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TransactionIconTableCellRenderer extends DefaultTableCellRenderer {
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // The superclass call applies the selection and focus colours before the icon and text are
    // replaced.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (value instanceof ModelNode) {
      String imageKey;
      if ((imageKey = ModelNodeIcons.iconForNode((ModelNode) value)) != null)
        setIcon(IconLoader.getIcon(imageKey, "tree"));
      else
        setIcon(IconLoader.getIcon("generic", "tree"));
    } else
      setIcon(null);
    setText(null);
    return this;
  }

}

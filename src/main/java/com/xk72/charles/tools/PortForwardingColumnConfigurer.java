/*
 * Sets the port forwarding settings table's column widths by calling ColumnWidths.packColumns on
 * columns 1, 2, 3 and 5, passing 5 as its last argument, and ColumnWidths.fillColumn on column 4.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.TableLayout;
import com.xk72.charles.tools.PortForwardingTool.MySettingsPanel;

import javax.swing.JTable;

final class PortForwardingColumnConfigurer implements TableLayout
{
  private PortForwardingTool tool;
  private MySettingsPanel panel;

  PortForwardingColumnConfigurer(MySettingsPanel panel, PortForwardingTool tool)
  {
    ;
  }

  public final void apply(JTable table)
  {
    ColumnWidths.packColumns(table, new int[] { 1, 2, 3, 5 }, 5);
    ColumnWidths.fillColumn(table, 4);
  }
}

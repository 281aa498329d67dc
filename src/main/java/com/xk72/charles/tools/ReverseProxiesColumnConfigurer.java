/*
 * Sets the reverse proxies settings table's column widths by calling ColumnWidths.packColumns on
 * columns 1 and 3, passing 5 as its last argument, and ColumnWidths.fillColumn on column 2.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.TableLayout;
import com.xk72.charles.tools.ReverseProxiesTool.MySettingsPanel;

import javax.swing.JTable;

final class ReverseProxiesColumnConfigurer implements TableLayout
{
  private ReverseProxiesTool tool;
  private MySettingsPanel panel;

  ReverseProxiesColumnConfigurer(MySettingsPanel panel, ReverseProxiesTool tool)
  {
    ;
  }

  public final void apply(JTable table)
  {
    ColumnWidths.packColumns(table, new int[] { 1, 3 }, 5);
    ColumnWidths.fillColumn(table, 2);
  }
}

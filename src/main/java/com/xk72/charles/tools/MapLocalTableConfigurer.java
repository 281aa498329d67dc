package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.TableLayout;

import javax.swing.JTable;

/**
 * Table layout that packs the widths of columns 1 and 2 of the map-local table, passing 5 through
 * to ColumnWidths.packColumns.
 */
final class MapLocalTableConfigurer
  implements TableLayout
{
  private MapLocalTool$MySettingsPanel panel;

  MapLocalTableConfigurer(MapLocalTool$MySettingsPanel settingsPanel)
  {
  }

  public final void apply(JTable table) {
    ColumnWidths.packColumns(table, new int[] { 1, 2 }, 5);
  }
}

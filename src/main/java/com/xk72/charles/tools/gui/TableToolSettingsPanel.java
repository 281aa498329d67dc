package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.ValueEditor;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.Tool;
import com.xk72.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * Base for a tool settings panel with the on/off box and a table of one list of the tool's
 * configuration, each row edited in a form. The table edits a copy of the list and of its rows, so
 * cancelling the dialog leaves the configuration as it was; saving writes the rows back and updates
 * the tool.
 */
public abstract class TableToolSettingsPanel extends EnabledToolSettingsPanel {
  private final Tool tableTool;
  private final String tableTitle;
  private AbstractRowsTableModel model;
  private AddRemoveUpDownTableHelper helper;

  protected TableToolSettingsPanel(Tool tool, String blurb, String tableTitle) {
    super(tool.getName(), blurb);
    this.tableTool = tool;
    this.tableTitle = tableTitle;
  }

  protected EnabledToolConfiguration getConfiguration() {
    return (EnabledToolConfiguration) tableTool.getConfiguration();
  }

  /**
   * The list of the configuration that the table shows.
   */
  protected abstract List getRows();

  protected abstract void setRows(List rows);

  protected abstract AbstractRowsTableModel newTableModel(List rows);

  protected abstract ValueEditor newEditor();

  /**
   * Sizes the columns after the first, fixed one; the default leaves them as they are.
   */
  protected void layoutTable(JTable table) {
  }

  protected void afterModePanel() {
    // The ArrayList copies the list and XmlUtil.copy its rows, so table edits stay out of the
    // configuration until save.
    model = newTableModel((List) XmlUtil.copy(new ArrayList(getRows())));
    helper = new AddRemoveUpDownTableHelper(model);
    helper.setEditor(newEditor());
    helper.setBorderTitle(tableTitle);
    add(helper.getPanel());
    // The first column, the enabled box, keeps a fixed width; layoutTable then sizes the others.
    ColumnWidths.fixFirstColumnWidth(helper.getTable(), 0, 0);
    layoutTable(helper.getTable());
    // false: the table follows the panel's enabled state in every mode.
    pMode.tether(helper.getTable(), false);
  }

  public boolean save() {
    // Commits a cell edit still in progress, so its value is in the rows written back.
    ColumnWidths.stopCellEditing2(helper.getTable());
    setRows(model.getRows());
    super.save();
    // Updated after the base save, so the tool sees both the new rows and the enabled flag.
    tableTool.update();
    return true;
  }
}

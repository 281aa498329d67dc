package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.tools.MapLocalTool.MapLocalConfiguration;
import com.xk72.charles.tools.MapLocalTool.MapLocalConfiguration.MapLocalMapping;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.gui.TableLayoutListener;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Map Local settings: the enabled box and the table of mappings, each edited in a
 * MapLocalTool$MySettingsPanel$MapLocalFormPanel.
 */
class MapLocalTool$MySettingsPanel extends EnabledToolSettingsPanel {
  final MapLocalTool tool;
  private MappingsTableModel model;
  private AddRemoveUpDownTableHelper helper;

  MapLocalTool$MySettingsPanel(MapLocalTool tool) {
    super(tool.getName(), CharlesContext.getInstance().getBundle().getString("tools.MapLocal.blurb"));
    this.tool = tool;
    setHelp(ctx.getBundle().getString("tools.MapLocal.help"));
    init();
  }

  protected EnabledToolConfiguration getConfiguration() {
    return (EnabledToolConfiguration) tool.getConfiguration();
  }

  protected void afterModePanel() {
    MapLocalConfiguration cfg = (MapLocalConfiguration) getConfiguration();
    model = new MappingsTableModel(new ArrayList(cfg.getMappings()));
    helper = new AddRemoveUpDownTableHelper(model);
    helper.setEditor(new MapLocalTool$MySettingsPanel$MapLocalFormPanel(this));
    helper.setBorderTitle("Mappings");
    add(helper.getPanel());
    ColumnWidths.fixFirstColumnWidth(helper.getTable(), 0, 0);
    helper.getTable().addComponentListener(new TableLayoutListener(new MapLocalTableConfigurer(this)));
    pMode.tether(helper.getTable(), false);
  }

  public boolean save() {
    ColumnWidths.stopCellEditing2(helper.getTable());
    ((MapLocalConfiguration) getConfiguration()).setMappings(model.getRows());
    super.save();
    tool.update();
    return true;
  }

  /**
   * Rows of mappings: enabled flag, source location, local path.
   */
  static final class MappingsTableModel extends AbstractRowsTableModel {
    MappingsTableModel(List rows) {
      super(rows);
    }

    public Object newRow() {
      return new MapLocalMapping();
    }

    public int getColumnCount() {
      return 3;
    }

    public String getColumnName(int column) {
      return column == 0 ? "" : column == 1 ? "Map From" : "Local Path";
    }

    public Class getColumnClass(int column) {
      return column == 0 ? Boolean.class : String.class;
    }

    public boolean isCellEditable(int row, int column) {
      return column == 0;
    }

    public Object getValueAt(int row, int column) {
      MapLocalMapping mapping = (MapLocalMapping) getRowAt(row);
      return column == 0 ? Boolean.valueOf(mapping.isEnabled()) : column == 1 ? mapping.getSource() : mapping.getDest();
    }

    public void setValueAt(Object value, int row, int column) {
      if (column == 0) {
        ((MapLocalMapping) getRowAt(row)).setEnabled(((Boolean) value).booleanValue());
        setDirty();
        fireTableRowsUpdated(row, row);
      }
    }
  }
}

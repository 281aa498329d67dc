package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.ValueEditor;
import com.xk72.charles.tools.MapLocalTool.MapLocalConfiguration;
import com.xk72.charles.tools.MapLocalTool.MapLocalConfiguration.MapLocalMapping;
import com.xk72.charles.tools.gui.TableLayoutListener;
import com.xk72.charles.tools.gui.TableToolSettingsPanel;

import java.util.List;

import javax.swing.JTable;

/**
 * Map Local settings: the enabled box and the table of mappings, each edited in a
 * MapLocalTool$MySettingsPanel$MapLocalFormPanel.
 */
class MapLocalTool$MySettingsPanel extends TableToolSettingsPanel {
  MapLocalTool$MySettingsPanel(MapLocalTool tool) {
    super(tool, CharlesContext.getInstance().getBundle().getString("tools.MapLocal.blurb"), "Mappings");
    setHelp(ctx.getBundle().getString("tools.MapLocal.help"));
    init();
  }

  protected List getRows() {
    // The cast relies on the configuration coming from MapLocalTool.newConfiguration.
    return ((MapLocalConfiguration) getConfiguration()).getMappings();
  }

  protected void setRows(List rows) {
    ((MapLocalConfiguration) getConfiguration()).setMappings(rows);
  }

  protected AbstractRowsTableModel newTableModel(List rows) {
    return new MappingsTableModel(rows);
  }

  protected ValueEditor newEditor() {
    return new MapLocalTool$MySettingsPanel$MapLocalFormPanel(this);
  }

  protected void layoutTable(JTable table) {
    // Registered as a component listener, so the configurer runs on the table's component events,
    // such as resizing, not once here.
    table.addComponentListener(new TableLayoutListener(new MapLocalTableConfigurer(this)));
  }

  /**
   * Rows of mappings as Map Remote shows them, with the local path as the destination.
   */
  static final class MappingsTableModel extends MapTool.MappingsTableModel {
    MappingsTableModel(List rows) {
      // Only the destination heading differs; everything else is Map Remote's model.
      super(rows, "Local Path");
    }

    public Object newRow() {
      // New rows must be MapLocalMapping, because the form panel casts to it.
      return new MapLocalMapping();
    }
  }
}

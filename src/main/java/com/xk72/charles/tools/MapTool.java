package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.lib.UrlFieldsPanel;
import com.xk72.charles.gui.lib.ValueEditor;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.gui.TableToolSettingsPanel;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * Map Remote: sends requests for matching locations to another location; see MapFilter for the
 * work on each request.
 */
public class MapTool extends AbstractFilterTool {
  /**
   * The tool's name comes from the resource bundle, so it follows the user's language.
   */
  public MapTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.Map.name"));
  }

  public KeyStroke getAccelerator() {
    // The platform's menu shortcut key plus Shift and M, so Command-Shift-M or Control-Shift-M
    // depending on the platform.
    return KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
        | InputEvent.SHIFT_MASK);
  }

  public SettingsPanel getSettingsPanel() {
    return new MySettingsPanel(this);
  }

  public boolean hasSettingsPanel() {
    return true;
  }

  protected Configuration newConfiguration() {
    return new MapConfiguration();
  }

  protected CharlesToolFilter newFilter() {
    return new MapFilter();
  }

  /**
   * The enabled flag and the mappings, tried in order.
   */
  public static class MapConfiguration extends AbstractEnabledToolConfiguration {
    /**
     * Holds MapMapping objects in the order they are tried. The settings table reads and replaces
     * this list as its rows.
     */
    private List mappings = new ArrayList();

    public List getMappings() {
      return mappings;
    }

    public void setMappings(List mappings) {
      this.mappings = mappings;
    }

    /**
     * One mapping: requests matching the source location pattern go to the destination location;
     * the destination's protocol, host, port and path each replace the request's where given.
     */
    public static class MapMapping {
      /**
       * New mappings start enabled. Source and destination stay null until the form saves them.
       */
      private boolean enabled = true;
      private String source;
      private String dest;

      public boolean isEnabled() {
        return enabled;
      }

      public void setEnabled(boolean enabled) {
        this.enabled = enabled;
      }

      public String getSource() {
        return source;
      }

      public void setSource(String source) {
        this.source = source;
      }

      public String getDest() {
        return dest;
      }

      public void setDest(String dest) {
        this.dest = dest;
      }

      public String toString() {
        return source + " -> " + dest;
      }
    }
  }

  /**
   * Settings: the enabled box and the table of mappings.
   */
  static class MySettingsPanel extends TableToolSettingsPanel {
    MySettingsPanel(MapTool tool) {
      super(tool, CharlesContext.getInstance().getBundle().getString("tools.Map.blurb"), "Mappings");
      setHelp(ctx.getBundle().getString("tools.Map.help"));
      init();
    }

    protected List getRows() {
      return ((MapConfiguration) getConfiguration()).getMappings();
    }

    protected void setRows(List rows) {
      ((MapConfiguration) getConfiguration()).setMappings(rows);
    }

    protected AbstractRowsTableModel newTableModel(List rows) {
      return new MappingsTableModel(rows, "Map To");
    }

    protected ValueEditor newEditor() {
      return new MappingFormPanel(this);
    }
  }

  /**
   * Rows of mappings: enabled flag, source and destination, under the given heading; Map Local
   * shows its mappings in the same way.
   */
  static class MappingsTableModel extends AbstractRowsTableModel {
    private final String destColumn;

    MappingsTableModel(List rows, String destColumn) {
      super(rows);
      this.destColumn = destColumn;
    }

    public Object newRow() {
      return new MapConfiguration.MapMapping();
    }

    public int getColumnCount() {
      return 3;
    }

    public String getColumnName(int column) {
      // Column 0 has no heading because it holds only the enabled check box.
      return column == 0 ? "" : column == 1 ? "Map From" : destColumn;
    }

    public Class getColumnClass(int column) {
      return column == 0 ? Boolean.class : String.class;
    }

    public boolean isCellEditable(int row, int column) {
      // Only the enabled box is edited in place. Source and destination change through the mapping
      // form.
      return column == 0;
    }

    public Object getValueAt(int row, int column) {
      MapConfiguration.MapMapping mapping = (MapConfiguration.MapMapping) getRowAt(row);
      return column == 0 ? Boolean.valueOf(mapping.isEnabled()) : column == 1 ? mapping.getSource() : mapping.getDest();
    }

    public void setValueAt(Object value, int row, int column) {
      // Writes to other columns are ignored, since isCellEditable never allows them. setDirty
      // marks the settings as changed.
      if (column == 0) {
        ((MapConfiguration.MapMapping) getRowAt(row)).setEnabled(((Boolean) value).booleanValue());
        setDirty();
        fireTableRowsUpdated(row, row);
      }
    }
  }

  /**
   * Edits one mapping as two sets of URL fields; saving builds a new mapping.
   */
  static final class MappingFormPanel extends AbstractSettingsFormPanel {
    private UrlFieldsPanel source = new UrlFieldsPanel("Map From");
    private UrlFieldsPanel dest = new UrlFieldsPanel("Map To");
    private MapConfiguration.MapMapping value;

    MappingFormPanel(Component parent) {
      super("Edit Mapping", parent);
      setLayout(LayoutFactory.createLayout(null, false));
      add(source.getPanel());
      add(dest.getPanel());
    }

    public Object getValue() {
      return value;
    }

    public void setValue(Object o) {
      // Expects a non-null mapping. A fresh row from newRow has a null source and destination,
      // which are passed to the URL fields unchanged.
      value = (MapConfiguration.MapMapping) o;
      source.setUrl(value.getSource());
      dest.setUrl(value.getDest());
    }

    public boolean preSave() throws SettingsException {
      // A null or empty URL is rejected, and the failing field is named so the form can point at
      // it.
      if (source.getUrl() == null || source.getUrl().length() == 0)
        throw new SettingsException("Map From", "Please enter the location to map from.");
      if (dest.getUrl() == null || dest.getUrl().length() == 0)
        throw new SettingsException("Map To", "Please enter the location to map to.");
      return super.preSave();
    }

    public boolean save() {
      // Builds a new mapping instead of changing the one being edited, so the original row stays
      // untouched unless the caller takes getValue(). Only the enabled flag is carried over.
      MapConfiguration.MapMapping mapping = new MapConfiguration.MapMapping();
      mapping.setEnabled(value.isEnabled());
      mapping.setSource(source.getUrl());
      mapping.setDest(dest.getUrl());
      value = mapping;
      return true;
    }
  }
}

/*
 * Builds a settings form for a tool that can run for all traffic or only for a list of location
 * patterns, and saves the form back to the tool's configuration. init loads the configuration into
 * a mode panel and a location table, and save copies both back, so init must run first.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.lib.LocationTable;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

public abstract class SelectedHostsToolSettingsPanel extends SettingsPanel {
  protected ToolModePanel pMode;
  private LocationTable hostsTable;
  private String help;
  public SelectedHostsToolSettingsPanel(String aTitle) {
    super(aTitle);
  }
  public SelectedHostsToolSettingsPanel(String aTitle, String aHelp) {
    super(aTitle);
    help = aHelp;
  }
  protected final void init() {
    SelectedHostsToolConfiguration config = getConfiguration();
    pMode = new ToolModePanel(getTitle(), ToolModePanel.ENABLED_DISABLED_SELECTED);
    pMode.setEnabled(config.isToolEnabled());
    pMode.setSelectedHosts(config.isUseSelectedLocations());
    hostsTable = new LocationTable(config.getLocations().getLocationPatterns());
    hostsTable.setBorderTitle(ctx.getBundle().getString("tools.gen.locations.name"));
    // The table is usable only while the tool is enabled and the selected-locations box is ticked.
    pMode.tether(hostsTable);
    setLayout(LayoutFactory.createFormLayout());
    if (help != null)
      add(LayoutFactory.createHelpLabel(help));
    add(pMode.getComponent());
    // Subclass rows sit between the mode checkboxes and the hosts table.
    afterModePanel();
    add(hostsTable.getPanel());
  }
  protected abstract SelectedHostsToolConfiguration getConfiguration();
  protected abstract void afterModePanel();
  public boolean save() {
    SelectedHostsToolConfiguration config = getConfiguration();
    config.setToolEnabled(pMode.isEnabled());
    config.setUseSelectedLocations(pMode.isSelectedHosts());
    // Replaces the stored locations with a new configuration built from the table's current rows.
    config.setLocations(new LocationPatternConfiguration(hostsTable.getTableModel().getRows()));
    return true;
  }
}

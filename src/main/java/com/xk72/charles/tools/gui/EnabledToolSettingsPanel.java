/*
 * Builds a settings form with one enable checkbox for a tool and writes that checkbox back to the
 * tool's configuration on save. A subclass supplies the configuration and may add its own rows
 * after the checkbox. init must run before save, because save reads the mode panel that only init
 * creates.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

public abstract class EnabledToolSettingsPanel extends SettingsPanel {
  protected ToolModePanel pMode;
  private String blurb;
  public EnabledToolSettingsPanel(String aTitle) {
    super(aTitle);
  }
  public EnabledToolSettingsPanel(String aTitle, String aBlurb) {
    super(aTitle);
    blurb = aBlurb;
  }
  protected final void init() {
    EnabledToolConfiguration config = getConfiguration();
    pMode = new ToolModePanel(getTitle(), ToolModePanel.ENABLED_DISABLED);
    pMode.setEnabled(config.isToolEnabled());
    setLayout(LayoutFactory.createFormLayout());
    if (blurb != null)
      add(LayoutFactory.createHelpLabel(blurb));
    add(pMode.getComponent());
    // Subclass rows are added after the enable checkbox, so they appear below it in the form
    // layout.
    afterModePanel();
  }
  protected abstract EnabledToolConfiguration getConfiguration();
  protected abstract void afterModePanel();
  public boolean save() {
    EnabledToolConfiguration config = getConfiguration();
    config.setToolEnabled(pMode.isEnabled());
    return true;
  }
}

/*
 * Base for tools that are configured through a settings panel; the tool's action is created on
 * first request and the same one is reused afterwards.
 */
package com.xk72.charles.tools.lib;

import com.xk72.charles.gui.settings.SettingsPanel;

import javax.swing.Action;

public abstract class SettingsPanelTool extends Tool {
  protected ToolSettingsPanelAction action;
  public SettingsPanelTool(String aName) {
    super(aName);
  }
  public abstract SettingsPanel getSettingsPanel();
  public Action getAction() {
    if (action == null)
      action = new ToolSettingsPanelAction(this);
    return action;
  }
  public abstract boolean hasSettingsPanel();
}

/*
 * Opens a tool's settings dialog from a menu or button, or toggles the tool on and off when it has
 * no settings panel.
 */
package com.xk72.charles.tools.lib;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ToolSettingsPanelAction extends AbstractAction {
  private SettingsPanelTool tool;
  private SettingsDialog dialog;
  private boolean showApply;
  public ToolSettingsPanelAction(SettingsPanelTool aTool) {
    this(aTool, false);
  }
  public ToolSettingsPanelAction(SettingsPanelTool aTool, boolean aShowApply) {
    // Adds an ellipsis to the label when choosing the action opens a dialog.
    super(aTool.hasSettingsPanel() ? aTool.getName() + "..." : aTool.getName());
    this.tool = aTool;
    this.showApply = aShowApply;
  }
  public void actionPerformed(ActionEvent ev) {
    SettingsPanel panel = tool.getSettingsPanel();
    if (panel != null) {
      CharlesFrame frame = CharlesFrame.getInstance();
      // Reuses the open dialog and creates a new one only if none exists yet or the last one was
      // closed.
      if (dialog == null || !dialog.isVisible()) {
        dialog = new SettingsDialog(frame, tool.getName() + " Settings", panel);
        dialog.setShowApply(showApply);
      }
      dialog.setVisible(true);
    } else
      tool.activate(!tool.isActive());
  }
}

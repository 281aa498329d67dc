/*
 * Listens to a tool mode panel and enables or disables one tethered component each time the
 * panel's state changes.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.EnableableComponent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TetherListener implements ChangeListener {
  private ToolModePanel panel;
  private EnableableComponent target;
  private boolean selectedOnly;
  TetherListener(ToolModePanel aPanel, EnableableComponent aRComponent, boolean aSelectedOnly) {
    panel = aPanel;
    target = aRComponent;
    selectedOnly = aSelectedOnly;
  }
  public final void stateChanged(ChangeEvent e) {
    // With selectedOnly true in selected-hosts mode, a tool that is enabled but has the selected
    // box clear gives false.
    target.setEnabledState(panel.isEnabled() && (!selectedOnly || panel.mode != ToolModePanel.ENABLED_DISABLED_SELECTED || panel.isSelectedHosts()));
  }
}

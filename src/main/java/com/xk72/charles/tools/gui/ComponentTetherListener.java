package com.xk72.charles.tools.gui;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps a plain component's enabled state in step with a ToolModePanel's check boxes.
 */
final class ComponentTetherListener implements ChangeListener {
  private ToolModePanel panel;
  private Component target;
  private boolean selectedOnly;
  ComponentTetherListener(ToolModePanel aPanel, Component aComponent, boolean aSelectedOnly) {
    panel = aPanel;
    target = aComponent;
    selectedOnly = aSelectedOnly;
  }
  public final void stateChanged(ChangeEvent e) {
    // Same rule as ToolModePanel.tether(Component, boolean).
    target.setEnabled(panel.isEnabled() && (!selectedOnly || panel.mode != ToolModePanel.ENABLED_DISABLED_SELECTED || panel.isSelectedHosts()));
  }
}

/*
 * Shows a tool's enable checkbox and, in selected-hosts mode, a second indented checkbox that
 * limits the tool to chosen locations, and passes their changes on to registered listeners. Each
 * checkbox change reaches stateChanged, which calls fireStateChanged. That method first greys out
 * the selected box while the tool is unticked and then notifies each listener. Tethering registers
 * a listener that works out whether another component is enabled from the two boxes and the mode.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.EnableableComponent;
import com.xk72.charles.gui.lib.LayoutFactory;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class ToolModePanel implements ChangeListener {
  public static final int ENABLED_DISABLED = 1;
  public static final int ENABLED_DISABLED_SELECTED = 2;
  
  public static final int ENABLED = 1;
  public static final int SELECTED = 2;
  public static final int DISABLED = 0;
  
  protected JPanel panel;
  /**
   * Package-visible so TetherListener can compare it with ENABLED_DISABLED_SELECTED.
   */
  int mode;
  
  private EventListenerList listeners = new EventListenerList();
  /**
   * Lazily caches the ChangeListener class as the listener-list key, shared by all instances.
   */
  private static Class listenerType;
  
  private JCheckBox enabledBox;
  private JCheckBox selectedBox;

  // ---------------------------------------------------------------------------
  // Public methods
  // ---------------------------------------------------------------------------
  public ToolModePanel(String aTitle, int mode) {
    this(aTitle, mode, "locations");
  }
  public ToolModePanel(String aTitle, int mode, String aSelectedHostsName) {
    this.mode = mode;
    enabledBox = new JCheckBox("Enable " + aTitle);
    selectedBox = new JCheckBox("Only for selected " + aSelectedHostsName);

    panel = new JPanel();
    // Any other mode value leaves the panel empty and the boxes without listeners.
    if (mode == ENABLED_DISABLED || mode == ENABLED_DISABLED_SELECTED)
      if (mode == ENABLED_DISABLED_SELECTED) {
        panel.setLayout(LayoutFactory.createLayout(null, true));
        panel.add(enabledBox);
        panel.add(selectedBox, "gap indent");
        enabledBox.addChangeListener(this);
        selectedBox.addChangeListener(this);
      } else {
        panel.setLayout(LayoutFactory.createLayout(null, true));
        panel.add(enabledBox);
        enabledBox.addChangeListener(this);
      }
  }
  public JComponent getComponent() {
    return panel;
  } 
  public void stateChanged(ChangeEvent ev) {
    fireStateChanged();
  }
  public boolean isEnabled() {
    return enabledBox.isSelected();
  }
  public void setEnabled(boolean aEnabled) {
    enabledBox.setSelected(aEnabled);
    // Fires explicitly because setSelected raises no change event when the value is unchanged, and
    // tethered components still need refreshing.
    fireStateChanged();
  }
  public boolean isSelectedHosts() {
    return selectedBox.isSelected();
  }
  public void setSelectedHosts(boolean aSelected) {
    // No explicit fire here, so listeners hear of this only through the box's own change listener,
    // which is registered only in selected-hosts mode.
    selectedBox.setSelected(aSelected);
  }
  private void fireStateChanged() {
    // The selected-only option cannot be changed while the tool is not enabled.
    selectedBox.setEnabled(enabledBox.isSelected());
    
    ChangeEvent ev = new ChangeEvent(this);
    // Works on a snapshot array, so a listener added or removed during dispatch does not affect
    // this round.
    ChangeListener[] listener = (ChangeListener[]) listeners.getListeners(listenerType != null ? listenerType : (listenerType = new ChangeListener[0].getClass().getComponentType()));
    for (int i = 0; i < listener.length; i++)
      listener[i].stateChanged(ev);
  }
  public void enableEnabled(boolean aEnabled) {
    enabledBox.setEnabled(aEnabled);
  } 
  public void setBorder(Border border) {
    panel.setBorder(border);
  }
  public synchronized void addChangeListener(ChangeListener listener) {
    listeners.add(listenerType != null ? listenerType : (listenerType = new ChangeListener[0].getClass().getComponentType()), listener);
  }
  public synchronized void removeChangeListener(ChangeListener listener) {
    listeners.remove(listenerType != null ? listenerType : (listenerType = new ChangeListener[0].getClass().getComponentType()), listener);
  }
  public void tether(EnableableComponent aRComponent) {
    tether(aRComponent, true);
  }
  public void tether(EnableableComponent aRComponent, boolean enableForEnabledAndSelectedHostsOnly) {
    // Sets the initial state now, because the listener reacts only to later changes.
    aRComponent.setEnabledState(isEnabled() && (!enableForEnabledAndSelectedHostsOnly || mode != ENABLED_DISABLED_SELECTED || isSelectedHosts()));
    addChangeListener(new TetherListener(this, aRComponent, enableForEnabledAndSelectedHostsOnly));
  }
  public void tether(Component component, boolean listenToSelectedHostsOnly) {
    component.setEnabled(isEnabled() && (!listenToSelectedHostsOnly || mode != ENABLED_DISABLED_SELECTED || isSelectedHosts()));
    addChangeListener(new ComponentTetherListener(this, component, listenToSelectedHostsOnly));
  }
}

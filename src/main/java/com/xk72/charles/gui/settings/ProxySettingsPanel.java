package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.ComponentStyler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Owner that builds the five settings panels and picks which to show for the current platform. It
 * is the shared item and action listener for them. Every event it hears re-runs updateForm on all
 * five panels, including hidden ones, so controls that depend on another panel stay consistent.
 * main starts a test context, applies the configured look and feel and shows the panels in a
 * settings dialog.
 */
public class ProxySettingsPanel implements ActionListener, ItemListener {

  /**
   * Field initialisers all run before the constructor body, so updateAllForms there sees every
   * panel already built.
   */
  ProxySettingsPanel$ProxiesPanel proxiesPanel = new ProxySettingsPanel$ProxiesPanel(this);
  ProxySettingsPanel$OptionsPanel optionsPanel = new ProxySettingsPanel$OptionsPanel(this);
  ProxySettingsPanel$WindowsPanel windowsPanel = new ProxySettingsPanel$WindowsPanel(this);
  ProxySettingsPanel$MacOSXPanel macOSXPanel = new ProxySettingsPanel$MacOSXPanel(this);
  ProxySettingsPanel$MozillaFirefoxPanel mozillaFirefoxPanel = new ProxySettingsPanel$MozillaFirefoxPanel(this);

  public ProxySettingsPanel() {
    super();
    updateAllForms();
  }

  public final SettingsPanel[] getPanels() {
    // Only offer the system proxy integration that matches the current platform
    if (com.xk72.charles.win32.WindowsProxy.isAvailable()) {
      return new SettingsPanel[]{proxiesPanel, optionsPanel, windowsPanel, mozillaFirefoxPanel};
    } else if (com.xk72.charles.macosx.MacOSXProxy.isAvailable()) {
      return new SettingsPanel[]{proxiesPanel, optionsPanel, macOSXPanel, mozillaFirefoxPanel};
    } else {
      return new SettingsPanel[]{proxiesPanel, optionsPanel, mozillaFirefoxPanel};
    }
  }

  /**
   * The proxies panel goes first, then the others, which read its SOCKS box.
   */
  private void updateAllForms() {
    proxiesPanel.updateForm();
    optionsPanel.updateForm();
    windowsPanel.updateForm();
    macOSXPanel.updateForm();
    mozillaFirefoxPanel.updateForm();
  }

  public void itemStateChanged(ItemEvent e) {
    updateAllForms();
  }

  public void actionPerformed(ActionEvent e) {
    updateAllForms();
  }

  public static void main(String[] argv) {
    final CharlesContext ctx = CharlesContext.testInstance();
    // the proxies panel shows the ports of the running proxy manager, which only start makes
    ctx.start();
    final UserInterfaceConfiguration uiConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
    ComponentStyler.style(
        uiConfig.getLookAndFeel(),
        uiConfig.getDisplayFont(),
        uiConfig.getDisplayFontSize()
    );

    ProxySettingsPanel panel = new ProxySettingsPanel();
    final SettingsDialog d = new SettingsDialog((Frame)null, "", panel.getPanels());
    d.setVisible(true);
    d.addWindowListener(new DialogWindowListener());
  }
}

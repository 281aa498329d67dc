/*
 * Opens a proxy settings dialog whose pages come from a ProxySettingsPanel's getPanels rather than
 * from that panel itself.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.settings.ProxySettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ProxySettingsAction extends AbstractAction {
  final CharlesFrame owner;

  ProxySettingsAction(CharlesFrame owner, String str) {
    super(str);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    ProxySettingsPanel proxySettings = new ProxySettingsPanel();
    SettingsDialog dialog = new SettingsDialog(owner, "Proxy Settings", proxySettings.getPanels());
    dialog.setVisible(true);
  }
}

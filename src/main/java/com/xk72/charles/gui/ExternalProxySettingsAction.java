/*
 * Opens a settings dialog over the owning frame holding an external proxy panel, building a new
 * panel and dialog on every invocation.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.settings.ExternalProxySettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExternalProxySettingsAction extends AbstractAction {
  final CharlesFrame owner;

  ExternalProxySettingsAction(CharlesFrame owner, String str) {
    super(str);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    SettingsDialog dialog = new SettingsDialog(owner, "External Proxy Settings", new ExternalProxySettingsPanel());
    dialog.setVisible(true);
  }
}

/*
 * Opens a settings dialog over the owning frame holding a remote control panel, building a new
 * panel and dialog on every invocation.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.settings.RemoteControlSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class WebInterfaceSettingsAction extends AbstractAction {
  final CharlesFrame owner;

  WebInterfaceSettingsAction(CharlesFrame owner, String str) {
    super(str);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    SettingsDialog dialog = new SettingsDialog(owner, "Web Interface Settings", new RemoteControlSettingsPanel());
    dialog.setVisible(true);
  }
}

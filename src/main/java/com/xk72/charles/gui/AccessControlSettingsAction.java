/*
 * Opens a settings dialog over the owning frame holding an access control list panel, building a
 * new panel and dialog on every invocation.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.settings.ACLSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AccessControlSettingsAction extends AbstractAction {
  final CharlesFrame owner;

  AccessControlSettingsAction(CharlesFrame owner, String str) {
    super(str);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    SettingsDialog dialog = new SettingsDialog(owner, "Access Control Settings", new ACLSettingsPanel());
    dialog.setVisible(true);
  }
}

package com.xk72.charles.gui;

import com.xk72.charles.gui.settings.ACLSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the access control settings dialog.
 */
final class CharlesFrameClosure19 extends AbstractAction {
  final CharlesFrame owner;

  CharlesFrameClosure19(CharlesFrame owner, String str) {
    super(str);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    SettingsDialog dialog = new SettingsDialog(owner, "Access Control Settings", new ACLSettingsPanel());
    dialog.setVisible(true);
  }
}

/*
 * Opens a settings dialog over the owning frame holding a recording panel, building a new panel
 * and dialog on every invocation.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.settings.RecordingSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RecordingSettingsAction extends AbstractAction {
  final CharlesFrame owner;

  RecordingSettingsAction(CharlesFrame owner, String str) {
    super(str);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    SettingsDialog dialog = new SettingsDialog(owner, "Recording Settings", new RecordingSettingsPanel());
    dialog.setVisible(true);
  }
}

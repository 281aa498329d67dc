/*
 * Opens the preferences dialog over the owning frame with four sub-panels, in this order: user
 * interface, viewers, startup and prompts.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.settings.PromptsSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.settings.StartupSettingsPanel;
import com.xk72.charles.gui.settings.UISettingsPanel;
import com.xk72.charles.gui.settings.ViewersSettingsPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PreferencesAction extends AbstractAction {
  final CharlesFrame owner;

  PreferencesAction(CharlesFrame owner, String str) {
    super(str);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    // A new set of panels is built on every invocation and handed to a single dialog.
    SettingsPanel[] subPanels = {
      new UISettingsPanel(),
      new ViewersSettingsPanel(),
      new StartupSettingsPanel(),
      new PromptsSettingsPanel()
    };

    SettingsDialog dialog = new SettingsDialog(owner, "Charles Preferences", subPanels);
    dialog.setVisible(true);
  }
}

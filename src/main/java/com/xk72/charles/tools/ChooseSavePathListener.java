package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.FileChooserFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Lets the user pick the auto save directory and puts it into the settings panel's path field.
 */
final class ChooseSavePathListener implements ActionListener {
  private AutoSaveTool$MySettingsPanel panel;
  private AutoSaveTool$AutoSaveConfiguration configuration;

  ChooseSavePathListener(AutoSaveTool$MySettingsPanel panel, AutoSaveTool$AutoSaveConfiguration configuration) {
    this.panel = panel;
    this.configuration = configuration;
  }

  public final void actionPerformed(ActionEvent e) {
    JFileChooser chooser = FileChooserFactory.create();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setDialogTitle("Select a directory to save sessions to");
    // Starts from the path typed so far, else from the stored one.
    String current = panel.tfPath.getText().length() > 0 ? panel.tfPath.getText() : configuration.getSavePath();
    // With no typed path and no stored one, the chooser opens at its default directory.
    if (current != null) {
      chooser.setCurrentDirectory(new File(current));
    }
    // Cancel leaves the field as it was.
    if (chooser.showDialog(panel, "Select") == JFileChooser.APPROVE_OPTION) {
      // Only the field changes; the configuration is not written here.
      panel.tfPath.setText(chooser.getSelectedFile().getPath());
    }
  }
}

package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.FileChooserFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Lets the user pick the mirror directory and puts it into the settings panel's path field.
 */
final class ChooseDirectoryListener implements ActionListener {
  private MirrorTool$MySettingsPanel panel;
  private MirrorTool$MirrorConfiguration configuration;

  ChooseDirectoryListener(MirrorTool$MySettingsPanel panel, MirrorTool$MirrorConfiguration configuration) {
    this.panel = panel;
    this.configuration = configuration;
  }

  public final void actionPerformed(ActionEvent e) {
    JFileChooser chooser = FileChooserFactory.create();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setDialogTitle("Select a directory to mirror to");
    // The typed path wins over the stored one. A null stored path leaves the chooser at its
    // default directory.
    String current = panel.tfPath.getText().length() > 0 ? panel.tfPath.getText() : configuration.getSavePath();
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

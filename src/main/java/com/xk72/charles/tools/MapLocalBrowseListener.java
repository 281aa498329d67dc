package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.FileChooserFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Button listener for the map-local form. It opens a file chooser that accepts either files or
 * directories and, when the user approves, writes the chosen path into the form's local path
 * field.
 */
final class MapLocalBrowseListener
  implements ActionListener
{
  private MapLocalTool$MySettingsPanel settingsPanel;
  private MapLocalTool$MySettingsPanel$MapLocalFormPanel formPanel;

  MapLocalBrowseListener(MapLocalTool$MySettingsPanel$MapLocalFormPanel panel, MapLocalTool$MySettingsPanel settings)
  {
    this.formPanel = panel;
  }

  public final void actionPerformed(ActionEvent event)
  {
    JFileChooser chooser = FileChooserFactory.create();

    // Mode 2 is JFileChooser.FILES_AND_DIRECTORIES, so either kind can be picked as the mapping
    // root.
    chooser.setFileSelectionMode(2);

    chooser
      .setDialogTitle("Select a file or directory for the root of the mapping");
    chooser.setApproveButtonText("Select");

    int result = chooser.showOpenDialog(this.formPanel);

    // 0 is JFileChooser.APPROVE_OPTION; cancel or error returns and leaves the field untouched.
    if (result != 0) {
      return;
    }

    File selectedFile = chooser.getSelectedFile();

    this.formPanel.localPath.setText(selectedFile.getPath());
  }
}

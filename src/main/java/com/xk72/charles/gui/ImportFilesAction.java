package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesAction;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Import action: the open action's chooser, but it passes the chosen files to a different owner
 * method.
 */
final class ImportFilesAction extends CharlesAction {
  final CharlesFileManager owner;

  ImportFilesAction(CharlesFileManager owner, String str, String str1) {
    super(str, str1);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // Only approved choices are imported.
    File[] files = OpenFilesAction.chooseFiles(owner);
    if (files != null) {
      try {
        // The chooser and failure dialog are shared with opening. Only this call differs: the
        // files go to access$1000 rather than access$900.
        CharlesFileManager.access$1000(owner, files);
      } catch (Exception x) {
        // Only the dialog title differs from the open action's failure report.
        OpenFilesAction.showFailure(x, "Import Failed");
      }
    }
  }
}

/*
 * Open action for session and capture files, plus helpers for choosing files and reporting
 * failures. actionPerformed gets files from chooseFiles, hands any approved files to the file
 * manager, and reports exceptions through showFailure.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesAction;
import com.xk72.charles.gui.lib.DialogOwners;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class OpenFilesAction extends CharlesAction {
  final CharlesFileManager owner;

  OpenFilesAction(CharlesFileManager owner, String str, String str1) {
    super(str, str1);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // A null result means the choice was not approved, so nothing is opened.
    File[] files = chooseFiles(owner);
    if (files != null) {
      try {
        CharlesFileManager.access$900(owner, files);
      } catch (Exception x) {
        showFailure(x, "Open Failed");
      }
    }
  }

  /**
   * Shows the open chooser of the owner's filters and returns the chosen files, or null when the
   * choice is cancelled.
   */
  static File[] chooseFiles(CharlesFileManager owner) {
    JFileChooser dialog = FileChooserFactory.create();

    // Combined filter with the extensions of all six owner filters; it is added first and selected
    // by default as "All Available", with its extension list left out of the description.
    ExtensionFileFilter filter = new ExtensionFileFilter();
    filter.addExtensions(owner.sessionFilter.getExtensions());
    filter.addExtensions(owner.legacyFilter.getExtensions());
    filter.addExtensions(owner.amfFilter.getExtensions());
    filter.addExtensions(owner.traceFilter.getExtensions());
    filter.addExtensions(owner.jsonFilter.getExtensions());
    filter.addExtensions(owner.xmlFilter.getExtensions());
    filter.setDescription("All Available");
    filter.setExtensionListInDescription(false);

    dialog.addChoosableFileFilter(filter);

    // The single-format filters follow, so the user can narrow the list to one format.
    dialog.addChoosableFileFilter(owner.sessionFilter);
    dialog.addChoosableFileFilter(owner.legacyFilter);
    dialog.addChoosableFileFilter(owner.amfFilter);
    dialog.addChoosableFileFilter(owner.traceFilter);
    dialog.addChoosableFileFilter(owner.jsonFilter);
    dialog.addChoosableFileFilter(owner.xmlFilter);
    dialog.setFileFilter(filter);
    // With multi-selection on, getSelectedFiles returns every chosen file, and the file manager
    // receives them together.
    dialog.setMultiSelectionEnabled(true);
    int ret = dialog.showOpenDialog(DialogOwners.getOwner());
    // Any result other than approve, such as cancel or an error, gives null.
    return ret == JFileChooser.APPROVE_OPTION ? dialog.getSelectedFiles() : null;
  }

  /**
   * Any failure while opening is printed and shown in a dialog with the title instead of going up
   * to the event thread.
   */
  static void showFailure(Exception x, String title) {
    x.printStackTrace();
    JOptionPane.showMessageDialog(DialogOwners.getOwner(), x, title, JOptionPane.ERROR_MESSAGE);
  }
}

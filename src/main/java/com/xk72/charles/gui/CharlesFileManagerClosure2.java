package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesAction;
import com.xk72.charles.gui.lib.DialogOwners;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Import action: same chooser setup as the open action, but it passes the chosen files to a
 * different owner method.
 */
final class CharlesFileManagerClosure2 extends CharlesAction {
  final CharlesFileManager owner;

  CharlesFileManagerClosure2(CharlesFileManager owner, String str, String str1) {
    super(str, str1);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    JFileChooser dialog = FileChooserFactory.create();

    ExtensionFileFilter filter = new ExtensionFileFilter();
    // The fifth filter comes before the fourth, matching the open action's list order.
    filter.addExtensions(owner.sessionFilter.getExtensions());
    filter.addExtensions(owner.legacyFilter.getExtensions());
    filter.addExtensions(owner.amfFilter.getExtensions());
    filter.addExtensions(owner.traceFilter.getExtensions());
    filter.addExtensions(owner.jsonFilter.getExtensions());
    filter.addExtensions(owner.xmlFilter.getExtensions());
    filter.setDescription("All Available");
    filter.setExtensionListInDescription(false);

    dialog.addChoosableFileFilter(filter);

    dialog.addChoosableFileFilter(owner.sessionFilter);
    dialog.addChoosableFileFilter(owner.legacyFilter);
    dialog.addChoosableFileFilter(owner.amfFilter);
    dialog.addChoosableFileFilter(owner.traceFilter);
    dialog.addChoosableFileFilter(owner.jsonFilter);
    dialog.addChoosableFileFilter(owner.xmlFilter);
    dialog.setFileFilter(filter);
    dialog.setMultiSelectionEnabled(true);
    int ret = dialog.showOpenDialog(DialogOwners.getOwner());
    // Only approved choices are imported; failures are printed and shown as "Import Failed".
    if (ret == JFileChooser.APPROVE_OPTION) {
      File[] files;
      try {
        files = dialog.getSelectedFiles();
        CharlesFileManager.access$1000(owner, files);
      } catch (Exception x) {
        x.printStackTrace();
        JOptionPane.showMessageDialog(DialogOwners.getOwner(), x, "Import Failed", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
}

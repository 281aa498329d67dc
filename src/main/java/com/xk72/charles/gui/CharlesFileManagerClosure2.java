package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesAction;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Import action: the open action's chooser, but it passes the chosen files to a different owner
 * method.
 */
final class CharlesFileManagerClosure2 extends CharlesAction {
  final CharlesFileManager owner;

  CharlesFileManagerClosure2(CharlesFileManager owner, String str, String str1) {
    super(str, str1);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // Only approved choices are imported.
    File[] files = CharlesFileManagerClosure.chooseFiles(owner);
    if (files != null) {
      try {
        CharlesFileManager.access$1000(owner, files);
      } catch (Exception x) {
        CharlesFileManagerClosure.showFailure(x, "Import Failed");
      }
    }
  }
}

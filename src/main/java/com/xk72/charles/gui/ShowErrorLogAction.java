/*
 * Shows the error log frame: it is added when it has no parent, otherwise brought to the front.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesAction;

import java.awt.event.ActionEvent;

final class ShowErrorLogAction extends CharlesAction {
  final CharlesFrame owner;

  ShowErrorLogAction(CharlesFrame owner, String str, String str1) {
    super(str, str1);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    if (owner.errorLog.getParent() == null) {
      owner.addFrame(owner.errorLog);
    } else {
      owner.bringToFront(owner.errorLog);
    }
  }
}

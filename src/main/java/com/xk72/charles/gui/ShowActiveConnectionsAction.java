/*
 * Shows the active connections frame: it is added to the owner when it has no parent yet,
 * otherwise the shown frame is brought to the front.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesAction;

import java.awt.event.ActionEvent;

final class ShowActiveConnectionsAction extends CharlesAction {
  final CharlesFrame owner;

  ShowActiveConnectionsAction(CharlesFrame owner, String str, String str1) {
    super(str, str1);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    if (owner.activeConnectionsFrame.getParent() == null) {
      owner.addFrame(owner.activeConnectionsFrame);
    } else {
      owner.bringToFront(owner.activeConnectionsFrame);
    }
  }
}

/*
 * Asks the owning frame to exit with status 0, passing false as the frame's second exit argument.
 */
package com.xk72.charles.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class QuitAction extends AbstractAction {
  final CharlesFrame owner;

  QuitAction(CharlesFrame owner, String str) {
    super(str);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    owner.exit(0, false);
  }
}

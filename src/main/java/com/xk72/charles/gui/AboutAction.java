/*
 * Opens the splash window over the owning frame as an About box, showing registration status and
 * letting the user close it.
 */
package com.xk72.charles.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AboutAction extends AbstractAction {
  final CharlesFrame owner;

  AboutAction(CharlesFrame owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    SplashWindow splashWindow = new SplashWindow(owner);
    splashWindow.showRegistrationStatus();
    splashWindow.setCloseable();
    splashWindow.setVisible(true);
  }
}

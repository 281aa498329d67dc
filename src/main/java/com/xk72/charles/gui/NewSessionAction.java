/*
 * Creates a new session through the frame's file manager and makes it the proxy manager's
 * recording session, so newly captured traffic goes into it.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesAction;
import com.xk72.charles.model.Session;

import java.awt.event.ActionEvent;

final class NewSessionAction extends CharlesAction {
  final CharlesFrame owner;

  NewSessionAction(CharlesFrame owner, String str, String str1) {
    super(str, str1);
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    Session session = owner.getFileManager().newSession();
    owner.ctx.getProxyManager().setRecordingSession(session);
  }
}

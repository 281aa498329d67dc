/*
 * Toggles recording. When a recording session exists it is cleared. Otherwise recording uses the
 * selected SessionFrame's session, or, if no session frame is selected, the frame's new-session
 * action runs. trayItem.a receives the state each branch aims for.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.InternalFrameBase;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecordingToggleListener implements ActionListener {
   RecordingToggleListener(CharlesContext context, com.jeans.trayicon.h trayItem, CharlesFrame frame) {
      this.context = context;
      this.trayItem = trayItem;
      this.frame = frame;
   }

   public final void actionPerformed(ActionEvent e) {
      if (context.getProxyManager().getRecordingSession() != null) {
         context.getProxyManager().setRecordingSession((Session) null);
         trayItem.a(false);
      } else {
         InternalFrameBase iframe;
         // Any other kind of selected internal frame, or no selection, falls through to creating a
         // new session.
         if ((iframe = frame.getSelectedFrame()) != null && iframe instanceof SessionFrame) {
            Session session = ((SessionFrame) iframe).getSession();
            context.getProxyManager().setRecordingSession(session);
            trayItem.a(true);
         } else {
            frame.newSessionAction.actionPerformed(e);
            // True is passed here without reading the recording session back after the action
            // runs.
            trayItem.a(true);
         }
      }
   }

   private CharlesContext context;

   private com.jeans.trayicon.h trayItem;

   private CharlesFrame frame;
}

/*
 * Listens for recordingSession changes. A non-null new value means recording; it is passed to
 * trayItem.a and picks either the recording or the plain 16x16 GIF for the tray icon.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.WindowsTrayIcon;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RecordingIconListener implements PropertyChangeListener {
   RecordingIconListener(com.jeans.trayicon.h trayItem, WindowsTrayIcon trayIcon) {
      this.trayItem = trayItem;
      this.icon = trayIcon;
   }

   public final void propertyChange(PropertyChangeEvent e) {
      boolean recording = (e.getNewValue() != null);
      trayItem.a(recording);

      try {
         // The images are resources looked up through the CharlesFrame class, which is cached in
         // cachedFrameClass on first use. The leading slash makes each path resolve from the
         // classpath root.
         icon.setImage(Toolkit.getDefaultToolkit().getImage((cachedFrameClass != null ? cachedFrameClass : (cachedFrameClass = new CharlesFrame[0].getClass().getComponentType())).getResource(recording ? "/charles_recording_16x16.gif" : "/charles_16x16.gif")), 16, 16);
      } catch (TrayIconException ex) {
         ex.printStackTrace();
      } catch (InterruptedException ex) {
         ex.printStackTrace();
      }
   }

   private com.jeans.trayicon.h trayItem;

   private WindowsTrayIcon icon;

   private static Class cachedFrameClass;
}

/*
 * Brings the frame given at construction to the front when fired. TrayIconSetup uses one instance
 * for both the icon and the Show entry.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowFrameListener implements ActionListener {

   ShowFrameListener(CharlesFrame frame) {
      this.frame = frame;
   }

   public final void actionPerformed(ActionEvent e) {
      frame.bringToFront();
   }

   private CharlesFrame frame;
}

/*
 * Hides the given frame with setVisible(false) when fired. This leaves the frame undisposed, so it
 * can be shown again.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideFrameListener implements ActionListener {
   HideFrameListener(CharlesFrame frame) {
      this.frame = frame;
   }

   public final void actionPerformed(ActionEvent e) {
      frame.setVisible(false);
   }

   private CharlesFrame frame;
}

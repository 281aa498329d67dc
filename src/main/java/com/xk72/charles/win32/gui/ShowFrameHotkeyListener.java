/*
 * Brings the main frame to the front for any hotkey, ignoring the id.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.gui.CharlesFrame;

final class ShowFrameHotkeyListener implements HotkeyListener {
   public final void onHotkey(int id) {
      CharlesFrame.getInstance().bringToFront();
   }
}

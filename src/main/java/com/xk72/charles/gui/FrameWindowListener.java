/*
 * Handles the main frame's window events: closing asks the frame to exit, and iconifying hides it
 * when minimise-to-tray is on and the Windows tray is available.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.win32.WindowsTray;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FrameWindowListener extends WindowAdapter {
  private CharlesFrame frame;
  private CharlesContext context;

  FrameWindowListener(CharlesFrame frame, CharlesContext ctx) {
    this.frame = frame;
    this.context = ctx;
  }

  @Override
  public final void windowClosing(WindowEvent e) {
    frame.exit(0, false);
  }

  @Override
  public final void windowIconified(WindowEvent e) {
    // Both checks must hold; otherwise the frame is left visible.
    if (context.getConfiguration().getUserInterfaceConfiguration().isMinimiseToTray() && WindowsTray.isAvailable()) {
      frame.setVisible(false);
    }
  }
}

package com.xk72.charles.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Abort button of a breakpoint: the held request or response fails and the client gets an
 * error.
 */
final class AbortAction implements ActionListener {
  private BreakpointViewPanel panel;

  AbortAction(BreakpointViewPanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e) {
    BreakpointItem item = (BreakpointItem) panel.getCurrentView();
    // A completed item is skipped, so a second or late click does nothing.
    if (item != null && !item.isCompleted()) {
      // Set before release wakes the proxy thread, which reads the flag once it wakes.
      item.setAborted(true);
      item.release();
    }
  }
}

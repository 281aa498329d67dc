package com.xk72.charles.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Cancel button of a breakpoint: lets the held message go on as it arrived, without the edits.
 */
final class CancelAction implements ActionListener {
  private BreakpointViewPanel panel;

  CancelAction(BreakpointViewPanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e) {
    BreakpointItem item = (BreakpointItem) panel.getCurrentView();
    if (item != null && !item.isCompleted()) {
      // Set before release wakes the proxy thread, so the edits in the transaction are not used.
      item.setPassedUnchanged(true);
      item.release();
    }
  }
}

package com.xk72.charles.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Execute button of a breakpoint: takes the edits from the editors into the item's transaction
 * and lets the message go on with them. Nothing happens while an editor refuses to finish (for
 * instance on content it cannot parse).
 */
final class ExecuteAction implements ActionListener {
  private BreakpointViewPanel panel;

  ExecuteAction(BreakpointViewPanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e) {
    BreakpointItem item = (BreakpointItem) panel.getCurrentView();
    // finish is called only for an item that is still held; when it returns false, the item stays
    // held.
    if (item != null && !item.isCompleted() && panel.finish()) {
      item.release();
    }
  }
}

package com.xk72.charles.tools.breakpoints;

import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the breakpoint selected in the breakpoints window's list. When the selection goes away
 * (the shown item was released) the next held item is selected, or the view is cleared.
 */
final class BreakpointSelectionListener implements ChangeListener {
  private BreakpointsFrame frame;

  BreakpointSelectionListener(BreakpointsFrame frame) {
    this.frame = frame;
  }

  public final void stateChanged(ChangeEvent e) {
    List selected = frame.sequenceNav.getSelectedNodes();
    if (selected != null) {
      // Only the first selected node counts; the navigator allows just one.
      frame.showBreakpoint((BreakpointItem) selected.get(0));
    } else if (!frame.builder.isEmpty()) {
      // With nothing selected, the oldest held item, at index 0, is chosen next.
      frame.sequenceNav.addItem(frame.builder.get(0));
    } else {
      frame.clear();
    }
  }
}

package com.xk72.charles.gui.transaction.frames;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Only the selected tab is given the frame's nodes, so a newly selected tab is filled by showing
 * the current view again.
 */
final class TabChangeListener implements ChangeListener {

  private TabbedModelViewFrame owner;

  TabChangeListener(TabbedModelViewFrame owner) {
    this.owner = owner;
  }

  public void stateChanged(ChangeEvent event) {
    // Every selection change refreshes, even back to a tab that was already filled.
    owner.refreshView();
  }

}

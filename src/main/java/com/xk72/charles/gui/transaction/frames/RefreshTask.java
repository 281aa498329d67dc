package com.xk72.charles.gui.transaction.frames;

import javax.swing.SwingUtilities;

/**
 * Shows the frame's current view again once for a burst of model changes. A change that arrives
 * while the refresh runs queues one more refresh.
 */
final class RefreshTask implements Runnable {

  private ModelNodeViewFrame owner;

  RefreshTask(ModelNodeViewFrame owner) {
    this.owner = owner;
  }

  public void run() {
    synchronized (owner) {
      owner.active = true;
      // Reset at the start, so only changes made during this refresh cause another one.
      owner.changedWhileActive = false;
    }
    try {
      owner.refreshView();
    } finally {
      synchronized (owner) {
        owner.active = false;
        if (owner.changedWhileActive) {
          owner.changedWhileActive = false;
          // The same task runs once more later; refreshScheduled stays true meanwhile, so it still
          // counts as scheduled.
          SwingUtilities.invokeLater(this);
        } else {
          owner.refreshScheduled = false;
        }
      }
    }
  }

}

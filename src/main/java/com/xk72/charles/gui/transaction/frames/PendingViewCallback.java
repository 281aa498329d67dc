package com.xk72.charles.gui.transaction.frames;

/**
 * Runs when the trial reminder is closed: shows the view that was asked for last, in the frame that
 * asked for it.
 */
final class PendingViewCallback implements Runnable {

  private ModelViewFrame owner;

  PendingViewCallback(ModelViewFrame owner) {
    this.owner = owner;
  }

  public void run() {
    Object view = ModelViewFrame.pendingView;
    // Later requests may have replaced the frame that showed the reminder.
    ModelViewFrame frame = ModelViewFrame.pendingFrame != null ? ModelViewFrame.pendingFrame : owner;
    // Both are cleared before the view is shown, so the same pending view is never shown twice.
    ModelViewFrame.pendingView = null;
    ModelViewFrame.pendingFrame = null;
    if (view != null) {
      frame.setCurrentView(view);
      frame.doView(view);
    }
  }

}

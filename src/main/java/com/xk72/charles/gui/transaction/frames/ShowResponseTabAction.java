package com.xk72.charles.gui.transaction.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * View menu action that brings the frame's Response tab to the front.
 */
final class ShowResponseTabAction extends AbstractAction {

  private TransactionViewFrame owner;

  ShowResponseTabAction(TransactionViewFrame owner, String name) {
    super(name);
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event) {
    // The second pane; with request and response combined this is the same Contents tab as
    // Request.
    owner.tabs.setSelectedComponent(owner.viewerTabs.getCurrentSecondPane().getComponent());
  }

}

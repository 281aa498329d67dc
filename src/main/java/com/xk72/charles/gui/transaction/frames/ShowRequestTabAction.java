package com.xk72.charles.gui.transaction.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * View menu action that brings the frame's Request tab to the front.
 */
final class ShowRequestTabAction extends AbstractAction {

  private TransactionViewFrame owner;

  ShowRequestTabAction(TransactionViewFrame owner, String name) {
    super(name);
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event) {
    // With request and response combined both panes are the one Contents tab.
    owner.tabs.setSelectedComponent(owner.viewerTabs.getCurrentFirstPane().getComponent());
  }

}

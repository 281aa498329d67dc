package com.xk72.charles.gui.transaction.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * View menu action that brings the frame's Notes tab to the front.
 */
final class ShowNotesTabAction extends AbstractAction {

  private TransactionViewFrame owner;

  ShowNotesTabAction(TransactionViewFrame owner, String name) {
    super(name);
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event) {
    // Selects by the viewer's component, so the tab's index does not matter.
    owner.tabs.setSelectedComponent(owner.notesViewer.getComponent());
  }

}

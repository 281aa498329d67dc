package com.xk72.charles.gui.transaction.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * View menu action that brings the frame's General tab to the front.
 */
final class ShowGeneralTabAction extends AbstractAction {

  private TabbedModelViewFrame owner;

  ShowGeneralTabAction(TabbedModelViewFrame owner, String name) {
    super(name);
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event) {
    // Selects by component, not by index, so the order of the tabs does not matter.
    owner.tabs.setSelectedComponent(owner.generalViewer.getComponent());
  }

}

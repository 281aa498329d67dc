package com.xk72.charles.gui.transaction.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * View menu action that brings the frame's Chart tab to the front.
 */
final class ShowChartTabAction extends AbstractAction {

  private TabbedModelViewFrame owner;

  ShowChartTabAction(TabbedModelViewFrame owner, String name) {
    super(name);
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event) {
    // Selects by the viewer's component, so the tab's position in the frame does not matter.
    owner.tabs.setSelectedComponent(owner.chartViewer.getComponent());
  }

}

package com.xk72.charles.gui.transaction.general;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click in the empty part of the scroll pane, below the rows, clears the table selection.
 */
final class ScrollPaneMouseHandler extends MouseAdapter {

  private GeneralPanel owner;

  ScrollPaneMouseHandler(GeneralPanel owner) {
    this.owner = owner;
  }

  public void mouseClicked(MouseEvent e) {
    // Clicks on the rows go to the table itself, so only clicks on the empty area reach this
    // handler.
    owner.treeTable.clearSelection();
  }
}

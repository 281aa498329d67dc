package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.navigator.NavigatorPanel;

import javax.swing.tree.TreeSelectionModel;

/**
 * The list of held breakpoints on the left of the breakpoints window; one is selected at a time.
 */
final class BreakpointNavigator extends NavigatorPanel {
  BreakpointNavigator(BreakpointQueue queue) {
    super(queue);
    // The root only holds the leaves; each visible row is one held item.
    tree.setRootVisible(false);
    tree.setShowsRootHandles(false);
    // BreakpointSelectionListener shows only the first selected node.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setCellRenderer(new BreakpointsTreeCellRenderer());
  }
}

package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.navigator.NavigatorContext;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The held breakpoints of the breakpoints window in arrival order, as the tree its navigator
 * shows: one leaf per BreakpointItem under a hidden root.
 */
final class BreakpointQueue implements NavigatorContext {
  private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Breakpoints", true);
  // asks allowsChildren, so the empty root is not drawn as a breakpoint leaf
  private DefaultTreeModel model = new DefaultTreeModel(root, true);

  public TreeModel getTreeModel() {
    return model;
  }

  public TreePath getPath(Object object) {
    DefaultMutableTreeNode node = nodeOf(object);
    // null when the object is not held here.
    return node != null ? new TreePath(node.getPath()) : null;
  }

  private DefaultMutableTreeNode nodeOf(Object object) {
    for (int i = 0; i < root.getChildCount(); i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
      // Matched by identity, so two items with equal transactions are told apart.
      if (node.getUserObject() == object)
        return node;
    }
    return null;
  }

  void add(BreakpointItem item) {
    // Appended last to keep arrival order; leaves allow no children.
    model.insertNodeInto(new DefaultMutableTreeNode(item, false), root, root.getChildCount());
  }

  void remove(BreakpointItem item) {
    DefaultMutableTreeNode node = nodeOf(item);
    // An item not in the queue is ignored, so removing it twice does nothing.
    if (node != null)
      model.removeNodeFromParent(node);
  }

  BreakpointItem get(int index) {
    // The index must be within 0 to size() - 1.
    return (BreakpointItem) ((DefaultMutableTreeNode) root.getChildAt(index)).getUserObject();
  }

  int size() {
    return root.getChildCount();
  }

  boolean isEmpty() {
    return root.getChildCount() == 0;
  }
}

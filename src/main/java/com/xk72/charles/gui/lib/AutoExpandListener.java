/*
 * Expands a tree node's sole child whenever that node is expanded; because that expansion fires
 * this listener again, a chain of single children opens all the way down.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Expands the only child of a node as well when that node is expanded.
 */
public final class AutoExpandListener implements TreeExpansionListener {
	public final void treeExpanded(TreeExpansionEvent e) {
		JTree tree;
		TreePath path = e.getPath();
		
		Object parent = path.getLastPathComponent();
		tree = (JTree)e.getSource();
		final TreeModel model = tree.getModel();
		
		int count = model.getChildCount(parent);
		// A node with zero or several children ends the chain; e.g. for A→B→C where C has two
		// children, expanding A also expands B and then C.
		if (count == 1) {
			Object newChild = model.getChild(parent, 0);
			tree.expandPath(path.pathByAddingChild(newChild));
		}
	}

	public final void treeCollapsed(TreeExpansionEvent e) {
	}
}

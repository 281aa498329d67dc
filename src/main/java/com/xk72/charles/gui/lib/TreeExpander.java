package com.xk72.charles.gui.lib;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Expands or collapses the rows of a tree down to a number of levels.
 */
public final class TreeExpander {
	private TreeExpander() {
	}

	/**
	 * Expands (or collapses) every node from the root down to depth levels below it; depth 1
	 * opens the root's children only.
	 */
	public static void expand(JTree tree, boolean expand, int depth) {
		Object root = tree.getModel().getRoot();
		if (root != null) {
			expand(tree, new TreePath(root), expand, depth);
		}
	}

	/**
	 * Expands (or collapses) the node at the path and its descendants down to depth levels below
	 * it. Collapsing works from the deepest level up so that the path ends up collapsed too.
	 */
	public static void expand(JTree tree, TreePath path, boolean expand, int depth) {
		if (depth <= 0) {
			return;
		}
		TreeModel model = tree.getModel();
		Object node = path.getLastPathComponent();
		if (model.isLeaf(node)) {
			return;
		}
		if (expand) {
			tree.expandPath(path);
		}
		int count = model.getChildCount(node);
		for (int i = 0; i < count; i++) {
			expand(tree, path.pathByAddingChild(model.getChild(node, i)), expand, depth - 1);
		}
		if (!expand) {
			tree.collapsePath(path);
		}
	}
}

package com.xk72.charles.gui.lib.actions;

import com.xk72.charles.gui.lib.TreeExpander;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Expands the selected nodes of a tree and everything below them.
 */
public class ExpandPathAction extends AbstractAction {
	private JTree tree;
	private TreePath[] paths;

	public ExpandPathAction(JTree tree, TreePath[] paths) {
		super("Expand All");
		this.tree = tree;
		this.paths = paths;
	}

	/**
	 * Whether any of the paths has children to expand or collapse.
	 */
	public static boolean canExpand(JTree tree, TreePath[] paths) {
		for (int i = 0; i < paths.length; i++) {
			if (!tree.getModel().isLeaf(paths[i].getLastPathComponent())) {
				return true;
			}
		}
		return false;
	}

	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < paths.length; i++) {
			TreeExpander.expand(tree, paths[i], true, Integer.MAX_VALUE);
		}
	}
}

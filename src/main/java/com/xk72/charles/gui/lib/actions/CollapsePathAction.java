package com.xk72.charles.gui.lib.actions;

import com.xk72.charles.gui.lib.TreeExpander;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Collapses the selected nodes of a tree and everything below them.
 */
public class CollapsePathAction extends AbstractAction {
	private JTree tree;
	private TreePath[] paths;

	public CollapsePathAction(JTree tree, TreePath[] paths) {
		super("Collapse All");
		this.tree = tree;
		this.paths = paths;
	}

	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < paths.length; i++) {
			TreeExpander.expand(tree, paths[i], false, Integer.MAX_VALUE);
		}
	}
}

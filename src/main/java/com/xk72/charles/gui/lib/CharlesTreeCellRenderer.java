/*
 * Tree cell renderer that keeps the default text and colours but picks a tree icon from the node's
 * state.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CharlesTreeCellRenderer extends DefaultTreeCellRenderer {
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// Leaf is tested first, so an expanded leaf still gets the generic icon; other nodes get
		// the open or closed folder icon.
		if (leaf) {
			setIcon(IconLoader.getIcon("generic", "tree"));
		} else if (expanded) {
			setIcon(IconLoader.getIcon("folderopen", "tree"));
		} else {
			setIcon(IconLoader.getIcon("folderclosed", "tree"));
		}
		return this;
	}
}

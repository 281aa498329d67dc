package com.xk72.charles.gui.lib.treetable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Tree table model over DefaultTreeTableNodes with columns added by name. The first column added
 * is the tree column.
 */
public class TreeTableColumns extends AbstractTreeTableModel {
	private List names = new ArrayList();
	private List classes = new ArrayList();

	public TreeTableColumns(DefaultTreeTableNode root) {
		super(root);
	}

	public void addColumn(String name) {
		addColumn(name, names.isEmpty() ? TreeTableModel.class : Object.class);
	}

	public void addColumn(String name, Class columnClass) {
		names.add(name);
		classes.add(names.size() == 1 ? TreeTableModel.class : columnClass);
	}

	public int getColumnCount() {
		return names.size();
	}

	public String getColumnName(int column) {
		return (String) names.get(column);
	}

	public Class getColumnClass(int column) {
		return (Class) classes.get(column);
	}

	public Object getValueAt(Object node, int column) {
		return ((DefaultTreeTableNode) node).getValueAt(column);
	}

	public Object getChild(Object parent, int index) {
		return ((TreeNode) parent).getChildAt(index);
	}

	public int getChildCount(Object parent) {
		return ((TreeNode) parent).getChildCount();
	}

	public int getIndexOfChild(Object parent, Object child) {
		return ((TreeNode) parent).getIndex((TreeNode) child);
	}
}

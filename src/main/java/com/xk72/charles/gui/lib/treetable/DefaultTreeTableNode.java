package com.xk72.charles.gui.lib.treetable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node for TreeTableColumns: the user object is the name shown in the tree column and the
 * values fill the columns after it.
 */
public class DefaultTreeTableNode extends DefaultMutableTreeNode {
	private Object[] values;

	public DefaultTreeTableNode() {
		super();
	}

	public DefaultTreeTableNode(Object name) {
		super(name);
	}

	public DefaultTreeTableNode(Object name, Object value) {
		super(name);
		setValue(value);
	}

	public DefaultTreeTableNode(Object name, Object[] values) {
		super(name);
		this.values = values;
	}

	/**
	 * Sets the value of the first column after the tree column.
	 */
	public void setValue(Object value) {
		values = new Object[] { value };
	}

	/**
	 * Column 0 is the node itself; a column without a value gives null.
	 */
	public Object getValueAt(int column) {
		if (column == 0) {
			return this;
		}
		if (values != null && column - 1 < values.length) {
			return values[column - 1];
		}
		return null;
	}

	public boolean isEmpty() {
		return getChildCount() == 0;
	}
}

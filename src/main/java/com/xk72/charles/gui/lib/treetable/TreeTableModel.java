package com.xk72.charles.gui.lib.treetable;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also carry values for a number of columns. The column whose class is
 * TreeTableModel shows the tree itself.
 */
public interface TreeTableModel extends TreeModel {
	public int getColumnCount();

	public String getColumnName(int column);

	public Class getColumnClass(int column);

	public Object getValueAt(Object node, int column);

	public boolean isCellEditable(Object node, int column);

	public void setValueAt(Object value, Object node, int column);
}

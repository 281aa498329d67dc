package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.List;

/**
 * The rewrite sets as table rows: an active box and the set's name. New sets start active.
 */
class RewriteTool$MySettingsPanel$RewriteSetsTableModel extends AbstractRowsTableModel {
	RewriteTool$MySettingsPanel$RewriteSetsTableModel(RewriteTool$MySettingsPanel panel, List sets) {
		super(sets);
	}

	/**
	 * New sets start active, under the name "Untitled Set", until the name field changes it.
	 */
	public Object newRow() {
		RewriteSet set = new RewriteSet();
		set.setActive(true);
		set.setName("Untitled Set");
		return set;
	}

	public RewriteSet getSetAt(int row) {
		return (RewriteSet) getRowAt(row);
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int column) {
		return column == 0 ? "" : "Name";
	}

	public Class getColumnClass(int column) {
		return column == 0 ? Boolean.class : String.class;
	}

	/**
	 * Only the active box can be edited here. The name is changed in the set panel.
	 */
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	public Object getValueAt(int row, int column) {
		RewriteSet set = getSetAt(row);
		return column == 0 ? (Object) Boolean.valueOf(set.isActive()) : set.getName();
	}

	public void setValueAt(Object value, int row, int column) {
		if (column == 0) {
			// The set is changed directly, marked dirty and its row is redrawn.
			getSetAt(row).setActive(((Boolean) value).booleanValue());
			setDirty();
			fireTableRowsUpdated(row, row);
		}
	}
}

package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.List;

/**
 * The rules of a rewrite set as table rows: an active box, the rule type and what it matches and
 * puts in. New rules start active on requests and responses.
 */
class RewriteSetPanel$RewriteRulesTableModel extends AbstractRowsTableModel {
	RewriteSetPanel$RewriteRulesTableModel(RewriteSetPanel panel, List rules) {
		super(rules);
	}

	public Object newRow() {
		// New rules start active on both requests and responses, so a rule runs as soon as it is
		// saved.
		RewriteRule rule = new RewriteRule();
		rule.setActive(true);
		rule.setMatchRequest(true);
		rule.setMatchResponse(true);
		return rule;
	}

	public RewriteRule getRuleAt(int row) {
		return (RewriteRule) getRowAt(row);
	}

	public int getColumnCount() {
		return 3;
	}

	public String getColumnName(int column) {
		return column == 0 ? "" : column == 1 ? "Type" : "Rule";
	}

	public Class getColumnClass(int column) {
		return column == 0 ? Boolean.class : String.class;
	}

	/**
	 * Only the active box can be edited in the table. The type and rule columns are changed
	 * through the rule dialog.
	 */
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	public Object getValueAt(int row, int column) {
		RewriteRule rule = getRuleAt(row);
		if (column == 0)
			return Boolean.valueOf(rule.isActive());
		return column == 1 ? rule.getRuleTypeDescription() : rule.getMatchAndNewDescription();
	}

	public void setValueAt(Object value, int row, int column) {
		if (column == 0) {
			// The rule's active state is changed directly and the model is marked dirty, so the
			// change is saved with the settings.
			getRuleAt(row).setActive(((Boolean) value).booleanValue());
			setDirty();
			fireTableRowsUpdated(row, row);
		}
	}
}

/*
 * Connects the rules table to the set panel's rule editor. Editing a row opens the rule at that
 * row's index, while a newly added rule is opened with index -1.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.RowsModel;
import com.xk72.charles.gui.lib.ValueEditor;

final class RuleTableListener implements ValueEditor {
	private RewriteSetPanel setPanel;
	
	RuleTableListener(RewriteSetPanel setPanel) {
		this.setPanel = setPanel;
	}

	public void editRow(int i, RowsModel model) {
		RewriteRule r = setPanel.rulesTableModel.getRuleAt(i);
		RewriteSetPanel.access$500(setPanel, r, i);
	}
	
	private void editRule(RewriteRule r) {
		// -1 marks a new rule
		RewriteSetPanel.access$500(setPanel, r, -1);
	}

	public void newRow(Object obj, RowsModel model) {
		RewriteRule r = (RewriteRule)obj;
		editRule(r);
	}

}

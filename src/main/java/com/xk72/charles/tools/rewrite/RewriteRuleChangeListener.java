package com.xk72.charles.tools.rewrite;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Takes a rule saved in the rule dialog into the rules table: a new rule (index -1) is added, an
 * existing one is shown again at its row.
 */
final class RewriteRuleChangeListener implements ChangeListener {
	private RewriteSetPanel panel;
	private int ruleIndex;
	private RewriteRule rule;

	RewriteRuleChangeListener(RewriteSetPanel panel, int ruleIndex, RewriteRule rule) {
		this.panel = panel;
		this.ruleIndex = ruleIndex;
		this.rule = rule;
	}

	public void stateChanged(ChangeEvent e) {
		// A rule index of -1 means a new rule, which is added at the end. Any other index replaces
		// that row.
		if (ruleIndex == -1) {
			panel.rulesTableModel.addRow(rule);
		} else {
			panel.rulesTableModel.setRowAt(ruleIndex, rule);
		}
	}
}

package com.xk72.charles.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Re-checks the regular expression of the match value field as it is typed.
 */
final class MatchValueListener implements DocumentListener {
	private RewriteRulePanel panel;

	MatchValueListener(RewriteRulePanel panel) {
		this.panel = panel;
	}

	/**
	 * All three kinds of document change re-check the field, so typing, deleting and pasting are
	 * handled alike.
	 */
	public void insertUpdate(DocumentEvent e) {
		panel.updateMatchValueHelp();
	}

	public void removeUpdate(DocumentEvent e) {
		panel.updateMatchValueHelp();
	}

	public void changedUpdate(DocumentEvent e) {
		panel.updateMatchValueHelp();
	}
}

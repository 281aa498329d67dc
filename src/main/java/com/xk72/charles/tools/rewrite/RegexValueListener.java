package com.xk72.charles.tools.rewrite;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Re-checks the match value field when its regex box is ticked or cleared.
 */
final class RegexValueListener implements ItemListener {
	private RewriteRulePanel panel;

	RegexValueListener(RewriteRulePanel panel) {
		this.panel = panel;
	}

	/**
	 * Ticking and clearing both re-check, because the same text can be valid as literal text and
	 * invalid as a regex.
	 */
	public void itemStateChanged(ItemEvent e) {
		panel.updateMatchValueHelp();
	}
}

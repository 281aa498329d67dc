package com.xk72.charles.tools.rewrite;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Re-checks the match header field when its regex box is ticked or cleared.
 */
final class RegexHeaderListener implements ItemListener {
	private RewriteRulePanel panel;

	RegexHeaderListener(RewriteRulePanel panel) {
		this.panel = panel;
	}

	/**
	 * Ticking and clearing both re-check, because the same text can be valid as literal text and
	 * invalid as a regex.
	 */
	public void itemStateChanged(ItemEvent e) {
		panel.updateMatchHeaderHelp();
	}
}

package com.xk72.charles.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Copies the set name into the set as it is typed, so the sets table shows it at once.
 */
final class NameFieldListener implements DocumentListener {
	private RewriteSetPanel panel;
	private RewriteSet set;

	NameFieldListener(RewriteSetPanel panel, RewriteSet set) {
		this.panel = panel;
		this.set = set;
	}

	/**
	 * The whole field text replaces the name on every change, and an empty field gives an empty
	 * name.
	 */
	private void update() {
		set.setName(panel.nameField.getText());
	}

	public void insertUpdate(DocumentEvent e) {
		update();
	}

	public void removeUpdate(DocumentEvent e) {
		update();
	}

	public void changedUpdate(DocumentEvent e) {
		update();
	}
}

package com.xk72.charles.gui.lib;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Base of the program's menu actions: a name and a description shown as the tool tip.
 */
public abstract class CharlesAction extends AbstractAction {
	public CharlesAction(String name, String description) {
		super(name);
		// Swing shows SHORT_DESCRIPTION as the tool tip of buttons made from this action.
		putValue(Action.SHORT_DESCRIPTION, description);
	}
}

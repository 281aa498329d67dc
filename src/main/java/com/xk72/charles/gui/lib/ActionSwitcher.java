package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.ActionRegistry;

/**
 * Something that, when it becomes the selected frame or view, points the shared menu and toolbar
 * actions at its own.
 */
public interface ActionSwitcher {
	/**
	 * This is called when the implementer becomes selected. It should point each shared action at
	 * its own action.
	 */
	public void switchActions(ActionRegistry actionRegistry);
}

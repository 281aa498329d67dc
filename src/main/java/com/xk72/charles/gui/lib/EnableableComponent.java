package com.xk72.charles.gui.lib;

/**
 * A settings part that a tool's mode switches on and off as a whole.
 */
public interface EnableableComponent {
	/**
	 * This switches the whole part, with its fields, on or off together.
	 */
	public void setEnabledState(boolean enabled);
}

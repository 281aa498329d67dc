package com.xk72.charles.gui.lib;

/**
 * A target of the shared menu and toolbar actions; the action registry handles a command only
 * from the target that is selected now.
 */
public interface Command {
}

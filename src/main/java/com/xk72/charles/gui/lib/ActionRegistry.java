/*
 * Contract for refreshing actions, looking up actions and menus by string id, and handling
 * commands.
 */
package com.xk72.charles.gui.lib;

public interface ActionRegistry {

    public static final String SAVE_ACTION = "save";
    public static final String CLOSE_ACTION = "close";
    public static final String SAVE_AS_ACTION = "saveas";

    public void updateActions();

    public ActionItem getAction(String id);

    public SwitchingMenu getMenu(String id);

    public boolean handleCommand(Command command);
}

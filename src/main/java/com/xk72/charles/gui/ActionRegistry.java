/*
 * Holds the fixed set of session actions and the View menu for the main window, creating each once
 * and handing them out by string key through getAction and getMenu. updateActions detaches every
 * action from its delegate and empties the View menu, so anything that installs new delegates or
 * menu items has to run after it. handleCommand accepts a command only when it is the window's
 * currently selected frame.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.ActionItem;
import com.xk72.charles.gui.lib.Command;
import com.xk72.charles.gui.lib.SwitchingMenu;

public final class ActionRegistry implements com.xk72.charles.gui.lib.ActionRegistry {
    /**
     * Keys for the actions and the menu; save, saveas and close are tested as literals in
     * getAction instead of through fields.
     */
    private static String clearKey = "clear";
    private static String exportKey = "export";
    private static String findKey = "find";
    private static String repeatKey = "repeatTransactionAction";
    private static String editKey = "editTransactionAction";
    private static String validateKey = "validateTransactionAction";
    private static String viewKey = "view";

    /**
     * Main window, read only by handleCommand to find the selected frame.
     */
    private CharlesFrame frame;

    public final ActionItem clearAction;
    public final ActionItem saveAction;
    public final ActionItem saveAsAction;
    public final ActionItem exportAction;
    public final ActionItem closeAction;
    public final ActionItem findAction;
    public final ActionItem repeatAction;
    public final ActionItem editAction;
    public final ActionItem validateAction;

    public final SwitchingMenu viewMenu;

    public ActionRegistry(CharlesFrame frame) {
        clearAction = new ActionItem("Clear", "Clear the current Session");
        saveAction = new ActionItem("Save", "Save the current Session");
        saveAsAction = new ActionItem("Save As...", "Save the current Session in a new file");
        exportAction = new ActionItem("Export...", "Export the current Session");
        closeAction = new ActionItem("Close", "Close the current Session");
        findAction = new ActionItem("Find...", "Find text in the current Session");
        repeatAction = new ActionItem("Repeat", "Repeat Selected Request");
        editAction = new ActionItem("Edit", "Edit Selected Request");
        validateAction = new ActionItem("Validate", "Validate Selected Responses");

        viewMenu = new SwitchingMenu("View");

        this.frame = frame;
    }

    /**
     * Resolves a key to one of the nine actions; any other key, including null, yields null.
     */
    public final ActionItem getAction(String actionKey) {
        if (actionKey == "save") {
            return saveAction;
        } else if (actionKey == "saveas") {
            return saveAsAction;
        } else if (actionKey == "close") {
            return closeAction;
        } else if (actionKey == clearKey) {
            return clearAction;
        } else if (actionKey == exportKey) {
            return exportAction;
        } else if (actionKey == findKey) {
            return findAction;
        } else if (actionKey == repeatKey) {
            return repeatAction;
        } else if (actionKey == editKey) {
            return editAction;
        } else if (actionKey == validateKey) {
            return validateAction;
        }
        return null;
    }

    /**
     * Only the View menu is registered here; every other key yields null.
     */
    public final SwitchingMenu getMenu(String menuKey) {
        if (menuKey == viewKey) {
            return viewMenu;
        }
        return null;
    }

    /**
     * True only when the command object is the frame currently selected in the main window; the
     * registry handles no other command itself.
     */
    public final boolean handleCommand(Command command) {
        if (command == frame.getSelectedFrame()) return true;
        return false;
    }

    /**
     * Resets all nine actions to no delegate and clears the View menu's items, leaving each action
     * without a delegate until one is set again.
     */
    public final void updateActions() {
        saveAction.setDelegate(null);
        saveAsAction.setDelegate(null);
        closeAction.setDelegate(null);
        exportAction.setDelegate(null);
        clearAction.setDelegate(null);
        findAction.setDelegate(null);
        repeatAction.setDelegate(null);
        editAction.setDelegate(null);
        validateAction.setDelegate(null);
        viewMenu.removeAll();
    }
}

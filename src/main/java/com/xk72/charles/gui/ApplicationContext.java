/*
 * Routes CharlesContext reporting to the Swing GUI: errors become modal error dialogs owned by the
 * current dialog owner, status text goes to the splash window, and options shows a choice dialog.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.DialogOwners;

import javax.swing.JOptionPane;

final class ApplicationContext extends CharlesContext {
    public void error(Throwable t) {
        JOptionPane.showMessageDialog(DialogOwners.getOwner(), t, "Charles Error", JOptionPane.ERROR_MESSAGE);
    }

    public void error(String message) {
        JOptionPane.showMessageDialog(DialogOwners.getOwner(), message, "Charles Error", JOptionPane.ERROR_MESSAGE);
    }

    public void status(String message) {
        Main.splashWindow.showStatus(message);
    }

    public int options(String title, String message, int type, String[] actions, String defaultAction) {
        // Returns the index of the chosen entry in actions, or JOptionPane.CLOSED_OPTION when the
        // dialog is closed without a choice.
        return JOptionPane.showOptionDialog(DialogOwners.getOwner(), message, title, type, JOptionPane.INFORMATION_MESSAGE, null, actions, defaultAction);
    }
}

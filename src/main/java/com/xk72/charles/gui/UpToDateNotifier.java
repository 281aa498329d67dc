/*
 * Shows an information dialog saying the installed version is current.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.DialogOwners;

import javax.swing.JOptionPane;

final class UpToDateNotifier implements Runnable {

    public final void run() {
        JOptionPane.showMessageDialog(DialogOwners.getOwner(), "You have the latest version of Charles.", "Charles Update Check", JOptionPane.INFORMATION_MESSAGE);
    }
}

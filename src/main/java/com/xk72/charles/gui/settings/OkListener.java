package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Saves every panel of the dialog and closes it when the save succeeds.
 */
final class OkListener implements ActionListener {
    private SettingsDialog dialog;

    OkListener(SettingsDialog settingsDialog) {
        dialog = settingsDialog;
    }

    public final void actionPerformed(ActionEvent event) {
        // true asks save to close the dialog too; it stays open if saving fails.
        dialog.save(true);
    }
}

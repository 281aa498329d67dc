package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Saves every panel of the dialog and leaves it open.
 */
final class ApplyListener implements ActionListener {
    private SettingsDialog dialog;

    ApplyListener(SettingsDialog settingsDialog) {
        dialog = settingsDialog;
    }

    public final void actionPerformed(ActionEvent event) {
        // false saves every panel and leaves the dialog open.
        dialog.save(false);
    }
}

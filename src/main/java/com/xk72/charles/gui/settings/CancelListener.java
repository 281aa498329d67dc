package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the dialog without saving anything.
 */
final class CancelListener implements ActionListener {
    private SettingsDialog dialog;

    CancelListener(SettingsDialog settingsDialog) {
        dialog = settingsDialog;
    }

    public final void actionPerformed(ActionEvent event) {
        // This is the same call as CancelOnEscapeAction, so Cancel and Escape close the dialog the
        // same way.
        SettingsDialog.access$300(dialog);
    }
}

package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Escape key action of the settings dialog: closes it without saving, like Cancel.
 */
final class CancelOnEscapeAction extends AbstractAction {
    private SettingsDialog dialog;

    CancelOnEscapeAction(SettingsDialog settingsDialog) {
        dialog = settingsDialog;
    }

    public final void actionPerformed(ActionEvent event) {
        // This is the same call as CancelListener, so Escape behaves exactly like the Cancel
        // button.
        SettingsDialog.access$300(dialog);
    }
}

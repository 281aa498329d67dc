package com.xk72.charles.gui.settings;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Enables the Help button only while the selected tab's panel has help.
 */
final class TabHelpStateListener implements ChangeListener {
    private SettingsDialog dialog;
    private JButton helpButton;

    TabHelpStateListener(SettingsDialog settingsDialog, JButton button) {
        dialog = settingsDialog;
        helpButton = button;
    }

    public final void stateChanged(ChangeEvent event) {
        // The cast assumes every tab holds a SettingsPanel; any other component throws
        // ClassCastException.
        SettingsPanel panel = (SettingsPanel) dialog.tabPane.getSelectedComponent();
        // Null when no tab is selected, which disables the button.
        helpButton.setEnabled(panel != null && panel.getHelp() != null);
    }
}

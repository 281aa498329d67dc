package com.xk72.charles.gui.settings;

/**
 * Ends the program when the test dialog of a single settings panel is closed.
 */
final class ExitOnCloseListener extends DialogWindowListener {
    /**
     * Behaves exactly like DialogWindowListener: closing or disposing the dialog exits.
     */
    ExitOnCloseListener(SettingsPanel settingsPanel) {
    }
}

package com.xk72.charles.gui.settings;

import javax.swing.JDialog;

/**
 * The help window of a settings dialog, owned by that dialog.
 */
final class HelpDialog extends JDialog {
    HelpDialog(HelpDialogListener helpDialogListener, SettingsDialog owner, String title) {
        // Owned by the settings dialog, so it is disposed along with it.
        super(owner, title);
    }
}

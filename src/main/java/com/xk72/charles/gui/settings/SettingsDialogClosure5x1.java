package com.xk72.charles.gui.settings;

import javax.swing.JDialog;

/**
 * The help window of a settings dialog, owned by that dialog.
 */
final class SettingsDialogClosure5x1 extends JDialog {
    SettingsDialogClosure5x1(HelpDialogListener helpDialogListener, SettingsDialog owner, String title) {
        super(owner, title);
    }
}

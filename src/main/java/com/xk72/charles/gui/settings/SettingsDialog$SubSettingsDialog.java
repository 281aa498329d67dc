package com.xk72.charles.gui.settings;

import java.awt.Component;
import java.awt.Dialog;

import javax.swing.SwingUtilities;

/**
 * A modal settings dialog opened from within another settings dialog, so that
 * the parent dialog can't be used again without closing the sub panel.
 */
public class SettingsDialog$SubSettingsDialog extends SettingsDialog {
    /**
     * Cached Dialog class used to look up the enclosing dialog.
     */
    private static Class ancestorDialogType;

    /**
     * Modal, so the parent dialog stays blocked until this one is closed.
     */
    public SettingsDialog$SubSettingsDialog(Dialog dialog, String title, SettingsPanel panel) {
        super(dialog, title, panel);

        // saving the config is left to the parent dialog
        setSaveConfig(false);

        setModal(true);
    }

    /**
     * Uses the nearest Dialog above parent as owner; if there is none, the owner is null.
     */
    public SettingsDialog$SubSettingsDialog(Component parent, String title, SettingsPanel panel) {
        this((Dialog) SwingUtilities.getAncestorOfClass(
                        ancestorDialogType != null ? ancestorDialogType :
                                (ancestorDialogType = Dialog.class),
                        parent),
                title,
                panel);
    }
}
